/*
 * Drives the SDK's sign-in paths end to end from the host app's subscription screen. A new user is
 * welcomed once and later reaches the same wallet directly. A token that is not accepted ends in a
 * refusal whose unauthorised result code passes from the login screen through the SDK back to the
 * app. Logout empties the SDK's preferences and its contacts table. Each test clicks the wallet
 * button and then waits on screens and dialogs through helpers inherited from PayHarness.
 */
package za.co.evberia.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.d6.lib.activities.SubscriptionActivity;

import org.junit.Test;

import stubs.server.PaySignIn;
import za.co.evberia.pay.lib.data.room.EvberiaRoomDatabase;
import za.co.evberia.pay.lib.koin.EvberiaKoinContext;
import za.co.evberia.pay.lib.presentation.scene.topup.FragmentTopUp;

/** P1 (first run, sign-in with the app's token) and P8 (log out). */
public class SignInTest extends PayHarness {

    /**
     * Waits until the reference field starts with "EV" before reading it, so the value returned is
     * the loaded wallet's reference rather than whatever the field held before.
     */
    private String walletReference(SdkActivity sdk) {
        View page = waitForScreen(sdk, FragmentTopUp.class).requireView();
        waitUntil("the wallet", () -> text(page, za.co.evberia.pay.lib.R.id.evberia_copy_reference).startsWith("EV"));
        return text(page, za.co.evberia.pay.lib.R.id.evberia_copy_reference);
    }

    @Test
    public void firstRunWelcomesThenSignsInWithTheAppsToken() throws Exception {
        SubscriptionActivity subscriptions = subscriptionScreen(appSignIn(newEmail()));
        subscriptions.findViewById(com.d6.lib.R.id.wallet_button).performClick();
        SdkActivity sdk = enterSdk(subscriptions);
        // The first entry went through the welcome screen, since the intent that opened the SDK
        // named WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), sdkRequest.getComponent().getClassName());
        // The app's sign-in user has a wallet of their own, not the seeded one.
        String reference = walletReference(sdk);
        assertFalse(reference.equals("EV000001"));

        // Backing out hands control back to the subscription screen, so the second click below
        // starts the SDK afresh.
        sdk.onBackPressed();
        returnToCaller(sdk, subscriptions);
        // Welcomed and signed in already: the wallet opens straight away.
        subscriptions.findViewById(com.d6.lib.R.id.wallet_button).performClick();
        // This time the SDK activity is followed to directly, with no welcome step, and it must
        // show the same wallet reference as the first visit.
        SdkActivity again = (SdkActivity) followTo(SdkActivity.class);
        assertEquals(reference, walletReference(again));
        // Drains every activity started so far; none may be the login screen, which would mean the
        // user was asked to sign in again.
        for (android.content.Intent started; (started = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertFalse("signed in again", started.getComponent().getClassName().equals(D6LoginActivity.class.getName()));
        }
    }

    @Test
    public void aTokenTheSignInRefusesGivesTheApp401() {
        SubscriptionActivity subscriptions = subscriptionScreen("a-token-nobody-issued");
        subscriptions.findViewById(com.d6.lib.R.id.wallet_button).performClick();
        // The SDK is opened and followed to D6LoginActivity, which shows the refusal dialog; its
        // neutral button ends the login screen with EVBERIA_RESULT_UN_AUTH.
        SdkActivity sdk = openSdk(subscriptions);
        Activity login = followTo(D6LoginActivity.class);
        waitUntil("the refusal", () -> dialogMessage() != null
                && dialogMessage().equals("Your session could not be verified. Please sign in to the app again."));
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);

        assertEquals(EvberiaPay.EVBERIA_RESULT_UN_AUTH, shadowOf(login).getResultCode());
        // The login result is handed to the SDK activity, which must finish and pass the same code
        // on, while the caller's screen stays open.
        returnResult(login, sdk);
        assertTrue(sdk.isFinishing());
        assertEquals(EvberiaPay.EVBERIA_RESULT_UN_AUTH, shadowOf(sdk).getResultCode());
        returnToCaller(sdk, subscriptions);
        assertFalse(subscriptions.isFinishing());
    }

    @Test
    public void logoutClearsTheSdksPreferencesAndDatabase() {
        SubscriptionActivity subscriptions = subscriptionScreen(PaySignIn.SEEDED_APP_TOKEN);
        subscriptions.findViewById(com.d6.lib.R.id.wallet_button).performClick();
        SdkActivity sdk = enterSdk(subscriptions);
        assertEquals("EV000001", walletReference(sdk));
        // After entry, PAY_SDK holds the access token and the seeded wallet id; checking both here
        // makes the emptiness asserted after logout meaningful.
        SharedPreferences prefs = app().getSharedPreferences("PAY_SDK", 0);
        assertNotNull(prefs.getString("ACCESS_TOKEN", null));
        assertEquals(stubs.server.PayPlatform.SEEDED_WALLET_ID, prefs.getString("WALLET_ID", null));
        // Takes the SDK's own Room database from its Koin container, so the row written below
        // lands in the database that logout must clear.
        SupportSQLiteDatabase db = EvberiaKoinContext.INSTANCE.getKoinApp().getKoin().<EvberiaRoomDatabase>get(
                kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(EvberiaRoomDatabase.class), null, null)
                .getOpenHelper().getWritableDatabase();
        // A contact row is inserted by hand so the table is known to hold data before logout.
        db.execSQL("INSERT INTO contacts (contactID, walletID, displayName, cellphone, email) VALUES (?, ?, ?, ?, ?)",
                new Object[]{"7", "wallet-2", "Friend", "0821234567", "friend@example.com"});

        EvberiaPay.logout();

        // Preferences are checked at once, while the contacts table is polled, so the test allows
        // the database to be cleared after logout returns.
        assertTrue(prefs.getAll().isEmpty());
        waitUntil("the database cleared", () -> {
            try (Cursor rows = db.query("SELECT * FROM contacts")) {
                return rows.getCount() == 0;
            }
        });
    }
}
