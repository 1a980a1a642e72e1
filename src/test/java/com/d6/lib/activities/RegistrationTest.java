package com.d6.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.d6.lib.R;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.SharedPreferencesManager;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.IdentityService;
import stubs.server.SchoolBackend;

/** A2 sign-up or skip (RegistrationActivity, TCsDialog), and the start-up route of a user who has not followed a school yet (A1). */
public class RegistrationTest extends StartHarness {

    /** Name and email, the emailed code, the terms: the school list opens, and the school gets the verified user. */
    @Test
    public void signUpVerifiesTheEmailThenOpensTheSchoolList() {
        FeedActivity schools = signUp(startFromLauncher(), "Thandi", "thandi.signup@example.org");

        SharedPreferencesManager spm = SharedPreferencesManager.getInstance(app());
        assertTrue(spm.hasRegistered());
        assertEquals("thandi.signup@example.org", spm.getRelaySsoEmail());
        String userId = IdentityService.userOfAccessToken(spm.getRelaySsoAccessToken());
        assertNotNull(userId);

        pickCountry("South Africa");
        tick(schools, 101);
        schools.findViewById(R.id.subscribe).performClick();
        waitForNext(schools);
        JsonObject update = SchoolBackend.lastUserUpdate();
        assertEquals("Thandi", update.get("userName").getAsString());
        assertEquals("thandi.signup@example.org", update.get("userEmailAddress").getAsString());
        JsonObject sso = update.getAsJsonObject("ssoData");
        assertEquals(userId, sso.get("user_id").getAsString());
        assertEquals("thandi.signup@example.org", sso.get("email").getAsString());
    }

    /** An empty email is refused before anything is sent, and the screen stays. */
    @Test
    public void anEmptyEmailIsRefused() {
        Activity registration = startFromLauncher();
        type(registration, R.id.edit_username, "Thandi");
        registration.findViewById(R.id.button_sign_in).performClick();

        AlertDialog refusal = waitForAlert(registration.getString(R.string.invalid_email_title));
        assertEquals(registration.getString(R.string.invalid_email), String.valueOf(shadowOf(refusal).getMessage()));
        assertNull(shadowOf(registration).getNextStartedActivity());
        assertFalse(registration.isFinishing());
        assertFalse(SharedPreferencesManager.getInstance(app()).hasRegistered());
    }

    /** Skipping needs the terms: declining stays on the screen, accepting opens the school list with no address. */
    @Test
    public void skippingNeedsTheTerms() {
        Activity registration = startFromLauncher();
        registration.findViewById(R.id.button_skip).performClick();
        waitForAlert(registration.getString(R.string.tcs_title)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(registration).getNextStartedActivity());
        assertFalse(registration.isFinishing());

        skipToSchools(registration);
        assertEquals("", SharedPreferencesManager.getInstance(app()).getUserEmail());
    }

    /** A build whose settings switch registration off: the first run opens the school list, and only that. */
    @Test
    public void withRegistrationDisabledTheFirstRunOpensOnlyTheSchoolList() {
        Activity load = waitForNext(launch(FirebaseLoadActivity.class, new Intent(Intent.ACTION_MAIN)));
        waitUntil("the settings loaded", () -> shadowOf(load).peekNextStartedActivity() != null);
        Settings global = app().getDaoSession().getSettingsDao().load(0L);
        global.setRegistrationEnabled(false);
        app().getDaoSession().getSettingsDao().update(global);
        app().loadGlobalSettings();

        Activity registration = follow(load);
        assertEquals(RegistrationActivity.class, registration.getClass());
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(registration).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertEquals(Collections.singletonList(FeedActivity.class.getName()), started);
    }

    /** A1: a user who signed up (here: skipped) but follows no school is taken back to the school list on the next start. */
    @Test
    public void aUserWithoutSchoolsStartsAtTheSchoolList() {
        skipToSchools(startFromLauncher());
        assertEquals(FeedActivity.class, startFromLauncher().getClass());
    }
}
