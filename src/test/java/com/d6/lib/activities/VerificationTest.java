/*
 * Verifies an email and then a phone number from the profile editor and checks what the school
 * backend receives. Each path runs profile to verification to entry screen to code screen; the
 * code screen first gets a wrong code and then the one IdentityService recorded. As each screen
 * finishes, returnResult hands its result down the stack, code screen to entry screen to
 * verification screen, as a device would.
 */
package com.d6.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.d6.lib.R;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;

import org.junit.Test;

import stubs.server.IdentityService;
import stubs.server.SchoolBackend;

public class VerificationTest extends UserScreensHarness {

    private static final String EMAIL = "verified.parent@example.com";
    private static final String PHONE = "+27821234567";

    /** On a code screen: a wrong code is refused, then the code sent is accepted. */
    private void enterCodeAfterAWrongOne(Activity otp, String code) {
        // The wrong code is chosen to differ from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        type(otp, R.id.edit_otp, code.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.button_submit).performClick();
        String refused = otp.getString(R.string.relay_migration_invalid_otp_message);
        waitUntil("the wrong code refused", () -> refused.equals(dialogMessage()));
        // A refused code must leave the code screen open for another try.
        assertFalse(otp.isFinishing());

        type(otp, R.id.edit_otp, code);
        otp.findViewById(R.id.button_submit).performClick();
        // The screen finishing is the sign that the code was taken.
        waitUntil("the code accepted", otp::isFinishing);
    }

    @Test
    public void emailThenPhoneVerifiedWithTheCodesSentAfterWrongOnes() {
        MainActivity main = reachMainScreen(101L);
        tapMenu(main, R.id.action_main_profile);
        Activity profile = follow(main);
        tapMenu(profile, R.id.action_edit);
        profile.findViewById(R.id.text_email).performClick();
        Activity verify = follow(profile);
        // Before anything is verified the screen says so.
        assertEquals(verify.getString(R.string.relay_migration_not_verified), text(verify, R.id.text_verified));

        verify.findViewById(R.id.container_email).performClick();
        Activity email = follow(verify);
        type(email, R.id.edit_email, EMAIL);
        forgetStarted();
        email.findViewById(R.id.button_submit).performClick();
        Activity otp = waitForNext(email);

        enterCodeAfterAWrongOne(otp, IdentityService.lastCode(EMAIL));
        returnResult(otp, email);
        returnResult(email, verify);

        // The update reaches the backend asynchronously; the null check covers the time before any
        // update has been sent.
        waitUntil("the verified email sent to the school", () -> {
            JsonObject update = SchoolBackend.lastUserUpdate();
            return update != null && update.getAsJsonObject("ssoData").has("email");
        });
        JsonObject update = SchoolBackend.lastUserUpdate();
        // The update is sent for school 101, the one joined at sign-up.
        assertEquals(101, update.get("feedID").getAsLong());
        assertEquals(EMAIL, update.getAsJsonObject("ssoData").get("email").getAsString());
        assertEquals(EMAIL, update.get("userEmailAddress").getAsString());

        // The phone, from the cell number: the chosen country's code and the number typed.
        profile.findViewById(R.id.text_cell_number).performClick();
        verify = follow(profile);
        verify.findViewById(R.id.container_phone).performClick();
        Activity phone = follow(verify);
        ((CountryCodePicker) phone.findViewById(R.id.country_code_picker)).setCountryForNameCode("ZA");
        // The expected number joins the ZA calling code and the typed digits with the spaces
        // removed: +27 and 821234567 give +27821234567.
        type(phone, R.id.edit_phone, "82 123 4567");
        forgetStarted();
        phone.findViewById(R.id.button_submit).performClick();
        otp = waitForNext(phone);
        enterCodeAfterAWrongOne(otp, IdentityService.lastCode(PHONE));
        returnResult(otp, phone);
        returnResult(phone, verify);

        // No null check is needed here, since the email step already left an update at the
        // backend.
        waitUntil("the verified number sent to the school", () -> SchoolBackend.lastUserUpdate().getAsJsonObject("ssoData").has("phone_number"));
        assertEquals(PHONE, SchoolBackend.lastUserUpdate().getAsJsonObject("ssoData").get("phone_number").getAsString());
    }
}
