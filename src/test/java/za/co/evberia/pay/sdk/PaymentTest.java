/*
 * Checks payments made through the payment SDK from the app's subscription screen. One test pays a
 * plan: it picks the plan, confirms, passes the SDK's welcome page and sign-in, authorises the
 * payment, and hands the SDK's result back to the app's screen. The other tests open the SDK's
 * scanner and feed it decoded codes directly. The sdk field, which scanner sets, is shared by
 * scanner and the scan tests, and scanner must run before signIn(sdk).
 */
package za.co.evberia.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;

import com.d6.lib.activities.SubscriptionActivity;
import com.d6.lib.models.Subscription;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;

import java.lang.reflect.Field;

import stubs.server.PayPlatform;
import stubs.server.PaySignIn;
import za.co.evberia.pay.lib.R;
import za.co.evberia.pay.lib.presentation.scene.pay.FragmentPay;
import za.co.evberia.pay.lib.presentation.scene.pay.FragmentPayResult;
import za.co.evberia.pay.lib.presentation.scene.scan.FragmentCreatePayment;
import za.co.evberia.pay.lib.presentation.scene.scan.FragmentScan;

/** P6 (the app's plan paid through the SDK; the status goes back to the app) and P5 (scanning). */
public class PaymentTest extends PayHarness {

    @Test
    public void payingThePlanAuthorisesItAndTheAppGetsTheStatus() {
        // The subscription screen is opened with the app signed in under the seeded token, which
        // the SDK's sign-in then uses.
        SubscriptionActivity subscriptions = subscriptionScreen(PaySignIn.SEEDED_APP_TOKEN);
        // The one-element array lets the polling lambda keep the row it found, since a lambda
        // cannot assign a local variable.
        final View[] paid = new View[1];
        waitUntil("the paid plan listed", () -> (paid[0] = findTagged(subscriptions.findViewById(com.d6.lib.R.id.subscription_list),
                com.d6.lib.R.string.TAG_OBJECT, tag -> tag instanceof Subscription && ((Subscription) tag).getIdentifier() == 1)) != null);
        paid[0].performClick();
        // Choosing the plan asks for confirmation first; only the positive button starts the SDK.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        SdkActivity sdk = enterSdk(subscriptions);
        // The payment id is read from the entry point the SDK was started with, to compare with
        // the result screen and the result intent.
        String paymentId = ((SdkActivity.EntryPoint.Payment) sdk.getIntent().getParcelableExtra("ENTRY_POINT")).getPaymentId();

        View pay = waitForScreen(sdk, FragmentPay.class).requireView();
        assertEquals("School subscriptions", text(pay, R.id.v_merchant_name));
        assertEquals("R0.00", text(pay, R.id.v_balance));
        // Too little in the wallet, but the app's payment may be topped up later: it can be authorised.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.v_pay).getVisibility());
        // The pay button is clicked even though the balance is R0.00.
        pay.findViewById(R.id.v_pay).performClick();

        View result = waitForScreen(sdk, FragmentPayResult.class).requireView();
        assertEquals("Payment authorised", text(result, R.id.v_result_title));
        assertEquals(paymentId, text(result, R.id.v_payment_id));
        // Going back from the result screen closes the SDK and sets its result, which is then
        // checked and handed to the subscription screen.
        sdk.onBackPressed();
        assertEquals(EvberiaPay.EVBERIA_RESULT_OK, shadowOf(sdk).getResultCode());
        assertEquals(EvberiaPay.EVBERIA_PAYMENT_AUTHORIZED, shadowOf(sdk).getResultIntent().getIntExtra("STATUS", -1));
        assertEquals(paymentId, shadowOf(sdk).getResultIntent().getStringExtra("PAYMENT_ID"));
        returnToCaller(sdk, subscriptions);

        // The app answers asynchronously, so the wait lasts until its dialog shows the success
        // message.
        waitUntil("the app's answer", () -> subscriptions.getString(com.d6.lib.R.string.subscription_success_message).equals(dialogMessage()));
        // Nothing was paid: the platform holds the payment as authorised.
        assertEquals(EvberiaPay.EVBERIA_PAYMENT_AUTHORIZED, PayPlatform.paymentStatus(paymentId));
    }

    /** The scanner of a newly opened SDK; the device has a camera the app may use. */
    private FragmentScan scanner() {
        // The camera feature and the camera permission are set before the SDK opens, so the scan
        // screen can start its preview.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        SubscriptionActivity subscriptions = subscriptionScreen(PaySignIn.SEEDED_APP_TOKEN);
        // The app token is handed over by hand, because the app does not itself call the scan
        // entry point.
        handAppToken();
        EvberiaPay.scan(subscriptions);
        // The sdk field is set here, and the scan tests use it for signIn once decoding is done.
        sdk = openSdk(subscriptions);
        return waitForScreen(sdk, FragmentScan.class);
    }

    /**
     * JUnit makes a new instance for each test, so each scan test starts with its own SDK
     * reference.
     */
    private SdkActivity sdk;

    /** The camera's part: the decoded text goes to the scanner's barcode callback. */
    private static void decode(FragmentScan scan, String text) throws Exception {
        // Decoding is done in place of the camera: the private callback of the preview's barcode
        // view is read and given a QR result with no source data.
        BarcodeView view = ((DecoratedBarcodeView) scan.requireView().findViewById(R.id.evberia_preview)).getBarcodeView();
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    @Test
    public void scannedPaymentQrLoadsThePaymentWhichTheWalletCannotCover() throws Exception {
        // The payment is created on the platform first, so the scanned code names a payment that
        // exists: 2500 is shown as R25.00.
        String paymentId = PayPlatform.createPayment(PayPlatform.MERCHANT_ID, "Tuck shop", 2500);
        // The payment code is decoded before sign-in, and the SDK opens its sign-in only after it
        // reads the code.
        decode(scanner(), "P;" + paymentId);
        signIn(sdk);

        View pay = waitForScreen(sdk, FragmentPay.class).requireView();
        assertEquals("R25.00", text(pay, R.id.v_payment_amount));
        // With a balance too low, the pay button is hidden (INVISIBLE, still laid out) and a
        // dialog refuses the payment.
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.v_pay).getVisibility());
        waitUntil("the refusal", () -> "Your wallet balance is too low for this payment.".equals(dialogMessage()));
        // The platform's status for the payment stays 0, not the authorised status the plan
        // payment reaches.
        assertEquals(0, PayPlatform.paymentStatus(paymentId));
    }

    @Test
    public void scannedMerchantQrOpensAPaymentToThatMerchant() throws Exception {
        // The merchant code carries the merchant id and a name, "Tuck shop".
        decode(scanner(), "M;" + PayPlatform.MERCHANT_ID + ";Tuck shop");
        signIn(sdk);

        View create = waitForScreen(sdk, FragmentCreatePayment.class).requireView();
        // The screen shows "School subscriptions" and not the name in the code.
        assertEquals("School subscriptions", text(create, R.id.evberia_merchant_name));
        waitUntil("the balance", () -> text(create, R.id.v_balance).equals("R0.00"));
        ((android.widget.EditText) create.findViewById(R.id.evberia_amount)).setText("1500");
        // Proceeding with an amount over the balance shows a refusal dialog once the main looper
        // has been idled.
        create.findViewById(R.id.evberia_proceed).performClick();
        idle();
        assertEquals("The amount is more than your available balance.", dialogMessage());

        // Back to the scanner: the same code opens the payment page again.
        dialog().cancel();
        sdk.onBackPressed();
        // The scanner fragment is looked up again after going back rather than reused, and the
        // same code must reopen the payment page with no second sign-in.
        decode(waitForScreen(sdk, FragmentScan.class), "M;" + PayPlatform.MERCHANT_ID + ";Tuck shop");
        waitForScreen(sdk, FragmentCreatePayment.class);
    }
}
