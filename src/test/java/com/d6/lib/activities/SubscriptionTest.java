/*
 * Tests the subscription flow against the stubbed school backend: the free plan taken during
 * sign-up, a paid plan that hands off to the payment SDK, a cancelled payment, the wallet, and
 * restoring a plan bought on another phone with an emailed code. Subscriptions are read back from
 * SchoolBackend and matched to this phone's installation id. forgetStarted() comes right before
 * each tap that should start a screen, so waitForStarted returns that screen's intent and not an
 * earlier one. Started screens are not run; only their intents are checked.
 */
package com.d6.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.d6.lib.R;
import com.d6.lib.utils.SharedPreferencesManager;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.SchoolBackend;
import stubs.server.StubServer;
import za.co.evberia.pay.sdk.SdkActivity;
import za.co.evberia.pay.sdk.WelcomeActivity;

public class SubscriptionTest extends UserScreensHarness {

    @Test
    public void freePlanOpensTheMainScreen() {
        MainActivity main = reachMainScreen(101L);
        assertTrue(SharedPreferencesManager.getInstance(main).getSubscriptionSelected());
        // The free plan leaves no subscription row for this installation at the backend.
        assertNull(mySubscriptions(main));
    }

    @Test
    public void paidPlanOpensItsPayment() {
        SubscriptionRegistrationActivity plans = reachPlans(101L);
        // Drops the screens started during sign-up, so the next intent waited for is the one the
        // plan tap starts.
        forgetStarted();
        plan(plans, 1).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        Intent payment = waitForStarted(plans);
        JsonObject subscription = mySubscriptions(plans);
        assertEquals(1, subscription.get("planId").getAsLong());
        // The payment screen is never run, so the backend still holds the plan as unpaid.
        assertEquals("Unpaid", subscription.get("paymentStatus").getAsString());
        assertPaymentScreen(payment, subscription.get("paymentId").getAsString());
    }

    @Test
    public void planSeenPaidAndWalletOpenedFromSettings() {
        MainActivity main = reachMainScreen(101L);
        Activity subscriptions = openSubscriptions(main, "payer@example.com");
        // Called only to wait until plan 1 is listed; the row it returns is not used.
        plan(subscriptions, 1);
        waitUntil("the plan shown", () -> subscriptions.findViewById(R.id.loader).getVisibility() == View.GONE);
        // Before any payment the current plan is shown as Free.
        assertEquals("Free", text(subscriptions, R.id.plan_name));

        forgetStarted();
        plan(subscriptions, 1).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent payment = waitForStarted(subscriptions);
        JsonObject subscription = mySubscriptions(subscriptions);
        assertEquals("payer@example.com", subscription.get("email").getAsString());
        assertPaymentScreen(payment, subscription.get("paymentId").getAsString());

        // Back from the payment screen without paying: the plan stays unpaid, so the free plan is shown.
        shadowOf(subscriptions).receiveResult(payment, Activity.RESULT_CANCELED, null);
        // The cancelled result makes the screen reload the plan, so the loader is waited on again.
        waitUntil("the plan shown", () -> subscriptions.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals("Free", text(subscriptions, R.id.plan_name));

        forgetStarted();
        subscriptions.findViewById(R.id.wallet_button).performClick();
        Intent wallet = waitForStarted(subscriptions);
        assertEquals(WelcomeActivity.class.getName(), wallet.getComponent().getClassName());
        // The wallet opens the same welcome screen, but its nested intent carries the TopUp entry
        // point instead of a Payment.
        Intent future = wallet.getParcelableExtra("KEY_FUTURE_INTENT");
        assertEquals(SdkActivity.EntryPoint.TopUp.INSTANCE, future.getParcelableExtra("ENTRY_POINT"));
    }

    @Test
    public void planRestoredWithTheEmailedCode() throws Exception {
        // Puts a paid subscription for the owner's email at the backend under a different
        // installation id, so this phone starts with none.
        buyPlanOnAnotherPhone("owner@example.com");
        MainActivity main = reachMainScreen(101L);
        Activity subscriptions = openSubscriptions(main, "new.phone@example.com");
        subscriptions.findViewById(R.id.i_have_a_subscription_button).performClick();
        Activity email = follow(subscriptions);
        type(email, R.id.edit, "owner@example.com");
        forgetStarted();
        email.findViewById(R.id.button_continue).performClick();
        Activity code = waitForNext(email);

        String sent = SchoolBackend.emailedCode("owner@example.com");
        // Picks a code sure to differ from the one sent: "111111" if the sent code is "000000",
        // otherwise "000000".
        type(code, R.id.edit, sent.equals("000000") ? "111111" : "000000");
        code.findViewById(R.id.button_continue).performClick();
        waitUntil("the wrong code refused", () -> code.getString(R.string.invalid_code).equals(dialogMessage()));
        // The neutral button dismisses the refusal so the right code can be typed.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);

        type(code, R.id.edit, sent);
        code.findViewById(R.id.button_continue).performClick();
        waitUntil("the plan restored", () -> code.getString(R.string.subscription_restored).equals(dialogMessage()));
        JsonObject subscription = mySubscriptions(code);
        // The restored subscription is now tied to this phone, with the email given when
        // subscriptions were opened rather than the owner's.
        assertEquals("new.phone@example.com", subscription.get("email").getAsString());
        forgetStarted();
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        // Closing the restored message restarts the app at its splash screen.
        assertEquals(SplashscreenActivity.class.getName(), waitForStarted(code).getComponent().getClassName());
    }

    /** Settings, then Subscription; with no email stored yet the app asks for one first. */
    private Activity openSubscriptions(MainActivity main, String email) {
        tapMenu(main, R.id.action_main_settings);
        Activity settings = follow(main);
        settings.findViewById(R.id.button_subscription).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.edit)).setText(email);
        // Confirms the typed email, after which settings opens the subscription screen.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        return follow(settings);
    }

    private static void assertPaymentScreen(Intent started, String paymentId) {
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        Intent future = started.getParcelableExtra("KEY_FUTURE_INTENT");
        assertEquals(SdkActivity.class.getName(), future.getComponent().getClassName());
        SdkActivity.EntryPoint entry = future.getParcelableExtra("ENTRY_POINT");
        // The cast fails with a ClassCastException if the entry point is not a Payment, failing
        // the test.
        assertEquals(paymentId, ((SdkActivity.EntryPoint.Payment) entry).getPaymentId());
    }

    /** The latest plan subscription of this phone at the backend, or null. */
    private static JsonObject mySubscriptions(Activity activity) {
        String installation = SharedPreferencesManager.getInstance(activity).getInstallationId();
        JsonObject mine = null;
        // Every matching row overwrites the last, so the last one in the backend's list is
        // returned, or null if none match.
        for (JsonObject subscription : SchoolBackend.userSubscriptions()) {
            if (installation.equals(subscription.get("installationId").getAsString())) {
                mine = subscription;
            }
        }
        return mine;
    }

    /** Someone subscribes to the paid plan on another phone, as the app does. */
    private static void buyPlanOnAnotherPhone(String email) throws Exception {
        // The port comes from the stub.port system property, else StubServer.DEFAULT_PORT.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + Integer.getInteger("stub.port", StubServer.DEFAULT_PORT)
                + "/afeed.schoolfeeds.example/user_subscription_payment.php").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            // The installation id "other-phone" keeps this row from matching this phone's
            // installation id in mySubscriptions.
            out.write(("{\"subscriptionPlanId\":1,\"userEmailAddress\":\"" + email + "\",\"installationId\":\"other-phone\",\"appId\":22,"
                    + "\"userLang\":\"en\",\"userIds\":[1]}").getBytes(StandardCharsets.UTF_8));
        }
        // Requires HTTP 200 so the test stops here if the backend did not take the purchase.
        assertEquals(200, connection.getResponseCode());
    }
}
