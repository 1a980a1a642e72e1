/*
 * Builds the NavDirections the SDK's screens use to move between scenes, as its INavDirector
 * implementation. Most methods pass an action id to directions, sometimes with a lambda that puts
 * named arguments through it. Those key strings must match what each destination reads. The rest
 * forward to the INavDirector versions through super, so their results come from there. Two
 * methods, globalScan and globalLoadPayment, are not overrides, so only code holding an
 * SdkNavDirector can call them.
 */
package za.co.evberia.pay.sdk

import androidx.navigation.NavDirections
import za.co.evberia.pay.lib.domain.model.InstantEftTransaction
import za.co.evberia.pay.lib.domain.model.Payment
import za.co.evberia.pay.lib.domain.model.Token
import za.co.evberia.pay.lib.domain.model.Wallet
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.scene.pay.NewPayment
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenEditor
import za.co.evberia.pay.lib.presentation.scene.topup.NewCard

class SdkNavDirector : INavDirector {

    /**
     * This action takes no arguments.
     */
    fun globalScan() = directions(R.id.action_global_scan_qr_scene)

    /* used to navigate to the Top Up scene */
    override fun globalTopUp() = directions(R.id.action_global_top_up_scene)
    /* used to navigate to the Transfer scene */
    override fun globalTransfer(contactName: String, walletId: String) = directions(R.id.action_global_transfer_scene) {
        // Values are stored by key, so callers must pass the contact name first and the wallet id
        // second, which is the reverse of searchWalletToTransfer's order.
        it.putString("contactName", contactName)
        it.putString("walletId", walletId)
    }

    /* used to navigate from Top Up to Add Card */
    override fun topUpToAddCard(newCard: NewCard) = directions(R.id.action_TopUp_to_AddCard) {
        // The NewCard object is handed to the Add Card scene as a Parcelable under "newCard".
        it.putParcelable("newCard", newCard)
    }

    /* used to navigate from Top Up to Ozow */
    override fun topUpToOzow(ozowTransaction: InstantEftTransaction)
            = directions(R.id.action_TopUp_to_Ozow) {
        // The transaction travels under the "ozowTransaction" key.
        it.putParcelable("ozowTransaction", ozowTransaction)
    }

    /* used to navigate from Top Up to Statement */
    override fun topUpToStatement() = directions(R.id.action_TopUp_to_Statement)
    /* used to navigate to Manage Tokens */
    override fun globalManageTokens() = directions(R.id.action_global_ManageTokens)

    fun globalLoadPayment(paymentId: String) = directions(R.id.action_global_load_payment_scene) {
        it.putString("paymentId", paymentId)
        // Every payment loaded this way gets allowTopUpAndPay set to true, and no caller can turn
        // it off.
        it.putBoolean("allowTopUpAndPay", true)
    }

    /* used to navigate from Payment result to Top Up Scene */
    override fun payResultToTopUp() = directions(R.id.action_global_top_up_scene)

    override fun globalStatement() = directions(R.id.action_global_Statement)

    override fun payToPayResult(payment: Payment): NavDirections {
        // Only forwards to the INavDirector version, so its result is whatever that version
        // returns.
        return super.payToPayResult(payment)
    }

    override fun loadPaymentToPayResult(payment: Payment): NavDirections {
        return super.loadPaymentToPayResult(payment)
    }

    override fun createPaymentToLoadPayment(newPayment: NewPayment): NavDirections {
        return super.createPaymentToLoadPayment(newPayment)
    }

    override fun loadPaymentToPay(wallet: Wallet, payment: Payment, forceTopUp: Boolean): NavDirections {
        return super.loadPaymentToPay(wallet, payment, forceTopUp)
    }

    /**
     * Here token may be null, which leaves the editor without a token to show.
     */
    override fun manageTokensToTokenEditor(section: FragmentTokenEditor.EditorSection, token: Token?) : NavDirections {
        return directions(R.id.action_ManageTokens_to_token_editor_scene) {
            it.putSerializable("section", section)
            it.putParcelable("token", token)
        }
    }

    /**
     * This uses the same action as manageTokensToTokenEditor, but always opens the EnterTokenHex
     * section and explicitly puts a null token.
     */
    override fun manageTokensToAddToken(): NavDirections {
        return directions(R.id.action_ManageTokens_to_token_editor_scene) {
            it.putSerializable("section", FragmentTokenEditor.EditorSection.EnterTokenHex)
            it.putParcelable("token", null)
        }
    }

    /**
     * Only forwards to the INavDirector version.
     */
    override fun tokenUpdateComplete() = super.tokenUpdateComplete()

    /**
     * This overload adds a tokenPurchased flag. The no-argument globalManageTokens puts no such
     * entry.
     */
    override fun globalManageTokens(tokenPurchased: Boolean) = directions(R.id.action_global_ManageTokens) {
        it.putBoolean("tokenPurchased", tokenPurchased)
    }

    override fun scanToTokenEditor(tokenHex: String) = super.scanToTokenEditor(tokenHex)
    /**
     * The selected token is passed to the history scene under "token".
     */
    override fun manageTokensToTokenHistory(token: Token) = directions(R.id.action_ManageTokens_to_TokenHistory) {
        it.putParcelable("token", token)
    }

    /**
     * Both scanToLoadPayment overloads, one taking a NewPayment and one a payment id, forward to
     * the INavDirector versions, as the next two methods do.
     */
    override fun scanToLoadPayment(newPayment: NewPayment) = super.scanToLoadPayment(newPayment)
    override fun scanToCreatePayment(merchantId: String, merchantName: String, reference: String) = super.scanToCreatePayment(merchantId, merchantName, reference)
    override fun scanToLoadPayment(paymentId: String) = super.scanToLoadPayment(paymentId)
    override fun searchWalletToTransfer(walletId: String, contactName: String) = super.searchWalletToTransfer(walletId, contactName)


}
