/*
 * Exercises the wallet flows the host app reaches from its subscription screen against the seeded
 * wallet EV000001, whose balance reads R0.00 in every test. The four flows are a card top-up
 * through the card-data web page, an instant EFT top-up returned on its success address, the
 * statement, and a refused transfer. No browser drives the web pages; the tests play the pages'
 * part by posting the card form themselves or by calling the web view clients' callbacks with the
 * address a page would load. fastTopUp and chooseAmount hold the steps that both top-ups share.
 */
package za.co.evberia.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.d6.lib.activities.SubscriptionActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.PayPlatform;
import stubs.server.PaySignIn;
import za.co.evberia.pay.lib.R;
import za.co.evberia.pay.lib.domain.model.InstantEftTransaction;
import za.co.evberia.pay.lib.presentation.scene.topup.FragmentAddCard;
import za.co.evberia.pay.lib.presentation.scene.topup.FragmentOzow;
import za.co.evberia.pay.lib.presentation.scene.topup.FragmentTopUp;
import za.co.evberia.pay.lib.presentation.scene.statement.FragmentStatement;
import za.co.evberia.pay.lib.presentation.scene.transfer.FragmentSearchWallet;
import za.co.evberia.pay.lib.presentation.scene.transfer.FragmentTransfer;

/**
 * P2: the wallet the app opens from its subscription screen, and its top-ups (which the platform leaves pending);
 * P3: the statement; P4: a transfer.
 */
public class WalletTest extends PayHarness {

    /** Opens the seeded wallet and the fast top-up tab; gives the top-up page. */
    private View fastTopUp(SdkActivity sdk) {
        // The wallet loads asynchronously, so the page is only used once the seeded reference
        // shows.
        View page = waitForScreen(sdk, FragmentTopUp.class).requireView();
        waitUntil("the wallet", () -> text(page, R.id.evberia_copy_reference).equals("EV000001"));
        assertEquals("R0.00", text(page, R.id.v_balance));
        ((TabLayout) page.findViewById(R.id.evberia_topup_tabs)).getTabAt(1).select();
        idle();
        assertTrue(text(page, R.id.evberia_topup_info).contains("A fee of 2.5% applies."));
        return page;
    }

    /** Picks a payment method, an amount button and accepts the fee. */
    private void chooseAmount(View page, int method, int amountButton) {
        page.findViewById(method).performClick();
        // An amount button is chosen by dispatching a single ACTION_DOWN touch event to it, not by
        // performClick; idle then lets the page react before the fee is accepted.
        page.findViewById(amountButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        page.findViewById(R.id.evberia_accept_fee).performClick();
        idle();
    }

    @Test
    public void cardTopUpThroughTheAddCardPageStaysPendingThenTheCardIsRemoved() throws Exception {
        SubscriptionActivity subscriptions = subscriptionScreen(PaySignIn.SEEDED_APP_TOKEN);
        subscriptions.findViewById(com.d6.lib.R.id.wallet_button).performClick();
        SdkActivity sdk = enterSdk(subscriptions);
        View page = fastTopUp(sdk);
        // The first amount button is R50, the base for the fee worked out below.
        assertEquals("R50", text(page, R.id.evberia_gb_1));

        chooseAmount(page, R.id.evberia_card_option, R.id.evberia_gb_1);
        // 2.5% of R50 is R1.25, so the amount charged is 50 + 1.25 = R51.25.
        assertEquals("I accept the top-up fee of R1.25", text(page, R.id.evberia_accept_fee_text));
        assertEquals("R51.25", text(page, R.id.evberia_top_up_amount));
        page.findViewById(R.id.evberia_proceed).performClick();

        // No card on the wallet yet: the card-data page opens, for amount plus fee.
        WebView web = waitForScreen(sdk, FragmentAddCard.class).requireView().findViewById(R.id.evberia_card_web_view);
        String form = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The card-data form carries the wallet id and amounts in cents: 5125 for the R51.25 total
        // and 125 for the R1.25 fee.
        assertTrue(form.contains("value=\"" + PayPlatform.SEEDED_WALLET_ID + "\"") && form.contains("value=\"5125\"") && form.contains("value=\"125\""));
        // The web view's part: the card-data page takes the number and answers with the card's link.
        String answer = post("/pay/chd/card", "application/x-www-form-urlencoded", "walletId=" + PayPlatform.SEEDED_WALLET_ID + "&cardNumber=4111111111111111");
        Matcher link = Pattern.compile("evberia://card\\?CardID=[0-9a-f-]+").matcher(answer);
        assertTrue(link.find());
        // Fed the link as the page would load it, the web view client must return true, so the SDK
        // handles the link instead of the web view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group()));

        page = waitForScreen(sdk, FragmentTopUp.class).requireView();
        waitUntil("the top-up answer", () -> "Top-up successful".equals(dialogTitle()));
        // An effectively final copy of page, needed because page was reassigned and the wait
        // lambdas below may only capture a variable that isn't.
        View shown = page;
        // The page reloads the wallet as it comes back; remove-card is enabled once that load ends.
        waitUntil("the card", () -> text(shown, R.id.evberia_card_text).equals("Card ending in 1111")
                && shown.findViewById(R.id.evberia_remove_card).isEnabled());
        // Still R0.00 after the success dialog, because the top-up stays pending.
        assertEquals("R0.00", text(page, R.id.v_balance));

        page.findViewById(R.id.evberia_remove_card).performClick();
        idle();
        // Removal asks for confirmation; afterwards the remove button is hidden and the card label
        // falls back to plain "Card".
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        waitUntil("the card removed", () -> shown.findViewById(R.id.evberia_remove_card).getVisibility() == View.GONE);
        assertEquals("Card", text(page, R.id.evberia_card_text));
    }

    @Test
    public void instantEftGoesToTheBankPageAndBackOnItsSuccessAddress() {
        SubscriptionActivity subscriptions = subscriptionScreen(PaySignIn.SEEDED_APP_TOKEN);
        subscriptions.findViewById(com.d6.lib.R.id.wallet_button).performClick();
        SdkActivity sdk = enterSdk(subscriptions);
        View page = fastTopUp(sdk);

        // A custom amount keeps its cents; then back to the method step.
        page.findViewById(R.id.evberia_ozow_option).performClick();
        // The fourth amount button leads to the custom amount field, where typed digits count as
        // cents: 115 shows as 1.15.
        page.findViewById(R.id.evberia_gb_4).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        ((EditText) page.findViewById(R.id.evberia_custom_amount)).setText("115");
        assertEquals("1.15", text(page, R.id.evberia_custom_amount));
        page.findViewById(R.id.evberia_amount_done).performClick();
        idle();
        assertEquals("R1.15", text(page, R.id.evberia_selected_amount));
        page.findViewById(R.id.evberia_fast_section_1_selector).performClick();

        chooseAmount(page, R.id.evberia_ozow_option, R.id.evberia_gb_2);
        // The second button gives R102.50, which at a 2.5% fee is R100 + R2.50.
        assertEquals("R102.50", text(page, R.id.evberia_top_up_amount));
        page.findViewById(R.id.evberia_proceed).performClick();

        FragmentOzow ozow = waitForScreen(sdk, FragmentOzow.class);
        // The EFT fragment receives the transaction as a parcelable argument: amount 10250 cents
        // for R102.50, with the wallet reference EV000001 as the bank reference.
        InstantEftTransaction eft = ozow.requireArguments().getParcelable("ozowTransaction");
        assertEquals(10250, eft.getAmount());
        assertEquals("EV000001", eft.getBankReference());
        // The bank's part: after payment it sends the browser to the success address.
        WebView web = ozow.requireView().findViewById(R.id.evberia_ozow_web_view);
        // Only onPageStarted is called with the success address, and that is enough to bring the
        // top-up page back.
        shadowOf(web).getWebViewClient().onPageStarted(web, eft.getSuccessUrl(), null);

        View shown = waitForScreen(sdk, FragmentTopUp.class).requireView();
        waitUntil("the top-up answer", () -> "Top-up successful".equals(dialogTitle()));
        assertEquals("R0.00", text(shown, R.id.v_balance));
    }

    @Test
    public void statementShowsTheBalanceAndNoTransactions() {
        SubscriptionActivity subscriptions = subscriptionScreen(PaySignIn.SEEDED_APP_TOKEN);
        handAppToken();
        // The statement is opened through the SDK's viewStatement entry point rather than the
        // wallet button, after handAppToken, as the other direct entry points here are.
        EvberiaPay.viewStatement(subscriptions);
        View page = waitForScreen(enterSdk(subscriptions), FragmentStatement.class).requireView();
        // The empty-transactions label shows that the statement loaded with no transactions.
        waitUntil("the statement", () -> page.findViewById(R.id.v_empty_transactions).getVisibility() == View.VISIBLE);
        assertEquals("R0.00", text(page, R.id.v_balance));
    }

    @Test
    public void transferToAContactFoundByEmailIsRefusedForWantOfFunds() {
        SubscriptionActivity subscriptions = subscriptionScreen(PaySignIn.SEEDED_APP_TOKEN);
        handAppToken();
        EvberiaPay.makeTransfer(subscriptions);
        // The SDK is opened with openSdk, and signIn is called only after the search text has been
        // typed; the contact list is waited for after that.
        SdkActivity sdk = openSdk(subscriptions);
        View search = waitForScreen(sdk, FragmentSearchWallet.class).requireView();
        ((EditText) search.findViewById(R.id.v_search_box)).setText(PayPlatform.OTHER_EMAIL);
        signIn(sdk);
        RecyclerView contacts = search.findViewById(R.id.v_contacts);
        // The first row must be the contact found by email, and more than one row must be present.
        waitUntil("the contact found", () -> contacts.getVisibility() == View.VISIBLE && contacts.getChildCount() > 1);
        assertEquals(PayPlatform.OTHER_EMAIL, text(contacts.getChildAt(0), R.id.v_name));
        contacts.getChildAt(0).performClick();

        View transfer = waitForScreen(sdk, FragmentTransfer.class).requireView();
        assertEquals(PayPlatform.OTHER_EMAIL, text(transfer, R.id.evberia_merchant_name));
        // The transfer page loads the balance asynchronously, so the wait ends once it reads
        // R0.00.
        waitUntil("the balance", () -> text(transfer, R.id.v_balance).equals("R0.00"));
        ((EditText) transfer.findViewById(R.id.evberia_amount)).setText("1000");
        transfer.findViewById(R.id.evberia_proceed).performClick();
        // An amount of 1000 against that R0.00 balance must be refused with the low-balance
        // message.
        waitUntil("the refusal", () -> "Your wallet balance is too low for this transfer.".equals(dialogMessage()));
    }
}
