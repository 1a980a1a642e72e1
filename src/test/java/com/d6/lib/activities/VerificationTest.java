package com.d6.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.d6.lib.R;
import com.google.gson.JsonObject;

import org.junit.Test;

import stubs.server.IdentityService;
import stubs.server.SchoolBackend;

public class VerificationTest extends UserScreensHarness {

    private static final String EMAIL = "verified.parent@example.com";

    @Test
    public void emailVerifiedWithTheCodeSentAfterAWrongOne() {
        MainActivity main = reachMainScreen(101L);
        tapMenu(main, R.id.action_main_profile);
        Activity profile = follow(main);
        tapMenu(profile, R.id.action_edit);
        profile.findViewById(R.id.text_email).performClick();
        Activity verify = follow(profile);
        assertEquals(verify.getString(R.string.relay_migration_not_verified), text(verify, R.id.text_verified));

        verify.findViewById(R.id.container_email).performClick();
        Activity email = follow(verify);
        type(email, R.id.edit_email, EMAIL);
        forgetStarted();
        email.findViewById(R.id.button_submit).performClick();
        Activity otp = waitForNext(email);

        String code = IdentityService.lastCode(EMAIL);
        type(otp, R.id.edit_otp, code.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.button_submit).performClick();
        String refused = otp.getString(R.string.relay_migration_invalid_otp_message);
        waitUntil("the wrong code refused", () -> refused.equals(dialogMessage()));
        assertFalse(otp.isFinishing());

        type(otp, R.id.edit_otp, code);
        otp.findViewById(R.id.button_submit).performClick();
        waitUntil("the code accepted", otp::isFinishing);
        returnResult(otp, email);
        returnResult(email, verify);

        waitUntil("the verified email sent to the school", () -> {
            JsonObject update = SchoolBackend.lastUserUpdate();
            return update != null && update.getAsJsonObject("ssoData").has("email");
        });
        JsonObject update = SchoolBackend.lastUserUpdate();
        assertEquals(101, update.get("feedID").getAsLong());
        assertEquals(EMAIL, update.getAsJsonObject("ssoData").get("email").getAsString());
        assertEquals(EMAIL, update.get("userEmailAddress").getAsString());
    }
}
