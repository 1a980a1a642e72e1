/*
 * Builds NavDirections for navigation graph actions identified by R.id action ids. Methods with
 * bodies put their parameters into a Bundle under the companion's key constants, and all of them
 * go through directions(), which wraps an action id and a filler lambda in an anonymous
 * NavDirections. Methods without bodies are left to each implementer. Destinations must read their
 * arguments with these same keys for the values to arrive.
 */
package za.co.evberia.pay.lib.presentation.common

import android.os.Bundle
import androidx.navigation.NavDirections
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.domain.model.InstantEftTransaction
import za.co.evberia.pay.lib.domain.model.Payment
import za.co.evberia.pay.lib.domain.model.Token
import za.co.evberia.pay.lib.domain.model.Wallet
import za.co.evberia.pay.lib.presentation.scene.pay.NewPayment
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenEditor
import za.co.evberia.pay.lib.presentation.scene.topup.NewCard

interface INavDirector {
    companion object {
        /**
         * Keys are matched by exact string on the receiving side; a destination that reads a
         * different key finds nothing in the Bundle, so renaming a key here must also be done
         * wherever it is read.
         */
        const val argPaymentId = "paymentId"
        const val argAllowTopUpAndPay = "allowTopUpAndPay"
        const val argWallet = "wallet"
        const val argPayment = "payment"
        const val argReference = "reference"
        const val argNewPayment = "newPayment"
        const val argMerchantId = "merchantId"
        const val argMerchantName = "merchantName"
        const val argTokenHex = "tokenHex"
        const val argOnlyScanTokenQr = "onlyScanTokenQr"
        const val argSection = "section"
        const val argToken = "token"
        const val argNewCard = "newCard"
        const val argOzowTransaction = "ozowTransaction"
        const val argWalletId = "walletId"
        const val argContactName = "contactName"
        const val argTokenPurchased = "tokenPurchased"
    }

    /**
     * Both scan-to-load overloads hard-code allowTopUpAndPay to false, while loadPaymentToPay
     * takes the flag from its caller; one overload passes the payment id, the other a whole
     * NewPayment parcel under a different key.
     */
    fun scanToLoadPayment(paymentId: String): NavDirections =
        directions(R.id.action_ScanQr_to_load_payment_scene) {
            it.putString(argPaymentId, paymentId)
            it.putBoolean(argAllowTopUpAndPay, false)
        }

    fun scanToLoadPayment(newPayment: NewPayment): NavDirections =
        directions(R.id.action_ScanQr_to_load_payment_scene) {
            it.putParcelable(argNewPayment, newPayment)
            it.putBoolean(argAllowTopUpAndPay, false)
        }

    /**
     * Forwards the caller's allowTopUpAndPay with the wallet and the payment, so the pay screen
     * receives all three in one bundle.
     */
    fun loadPaymentToPay(
        wallet: Wallet,
        payment: Payment,
        allowTopUpAndPay: Boolean,
    ): NavDirections =
        directions(R.id.action_LoadPayment_to_Pay) {
            it.putParcelable(argWallet, wallet)
            it.putParcelable(argPayment, payment)
            it.putBoolean(argAllowTopUpAndPay, allowTopUpAndPay)
        }

    /**
     * Has no declared return type; because the anonymous object in directions() has the single
     * supertype NavDirections, that is the type inferred for this public function.
     */
    fun payToPayResult(payment: Payment) =
        directions(R.id.action_Pay_to_PayResult) {
            it.putParcelable(argPayment, payment)
        }

    fun loadPaymentToPayResult(payment: Payment): NavDirections =
        directions(R.id.action_LoadPayment_to_PayResult) {
            it.putParcelable(argPayment, payment)
        }

    fun payResultToTopUp(): NavDirections

    fun scanToCreatePayment(merchantId: String, merchantName: String, reference: String): NavDirections =
        directions(R.id.action_ScanQr_to_CreatePayment) {
            it.putString(argMerchantId, merchantId)
            it.putString(argMerchantName, merchantName)
            it.putString(argReference, reference)
        }

    fun createPaymentToLoadPayment(newPayment: NewPayment): NavDirections =
        directions(R.id.action_CreatePayment_to_load_payment_scene) {
            it.putParcelable(argNewPayment, newPayment)
        }

    /**
     * Puts the same key and section as tokenScanComplete but uses a different action id, so the
     * editor opens on EnterTokenHex from either scan route; putSerializable accepts the enum
     * because Kotlin enums are Serializable.
     */
    fun scanToTokenEditor(tokenHex: String): NavDirections =
        directions(R.id.action_ScanQr_to_token_editor_scene) {
            it.putString(argTokenHex, tokenHex)
            it.putSerializable(argSection, FragmentTokenEditor.EditorSection.EnterTokenHex)
        }

    /**
     * Has no body; token may be null, so the implementer decides what, if anything, goes under
     * argToken.
     */
    fun manageTokensToTokenEditor(section: FragmentTokenEditor.EditorSection, token: Token?): NavDirections

    fun manageTokensToAddToken(): NavDirections

    fun manageTokensToTokenHistory(token: Token): NavDirections

    /**
     * The only builder in this interface that sets argOnlyScanTokenQr, and it always sets it to
     * true.
     */
    fun tokenEditorToScanToken(): NavDirections =
        directions(R.id.action_TokenEditor_to_ScanTokenQr) {
            it.putBoolean(argOnlyScanTokenQr, true)
        }

    fun tokenScanComplete(tokenHex: String): NavDirections =
        directions(R.id.action_ScanTokenQr_to_TokenEditor) {
            it.putString(argTokenHex, tokenHex)
            it.putSerializable(argSection, FragmentTokenEditor.EditorSection.EnterTokenHex)
        }

    /**
     * Uses the default filler, so getArguments returns an empty Bundle, as topUpToStatement's
     * does.
     */
    fun tokenUpdateComplete(): NavDirections =
        directions(R.id.action_TokenEditor_update_complete)

    fun topUpToStatement() = directions(R.id.action_TopUp_to_Statement)

    fun topUpToAddCard(newCard: NewCard): NavDirections =
        directions(R.id.action_TopUp_to_AddCard) {
            it.putParcelable(argNewCard, newCard)
        }

    fun topUpToOzow(ozowTransaction: InstantEftTransaction) =
        directions(R.id.action_TopUp_to_Ozow) {
            it.putParcelable(argOzowTransaction, ozowTransaction)
        }

    fun globalTopUp(): NavDirections
    fun globalStatement(): NavDirections
    fun globalManageTokens(): NavDirections
    fun globalManageTokens(tokenPurchased: Boolean): NavDirections
    /**
     * Both arguments default to empty strings, so callers may omit them, whereas
     * searchWalletToTransfer requires both.
     */
    fun globalTransfer(contactName: String = "", walletId: String = ""): NavDirections
    fun searchWalletToTransfer(walletId: String, contactName: String): NavDirections =
        directions(R.id.action_SearchWallet_to_Transfer) {
            it.putString(argWalletId, walletId)
            it.putString(argContactName, contactName)
        }

    // Builds directions for the given action; fn fills a fresh arguments bundle on each access.
    fun directions(actionId: Int, fn: (args: Bundle) -> Unit = { _ -> }) =
        object : NavDirections {
            // Returns the captured parameter, which shadows the getter's property name.
            override fun getActionId(): Int = actionId
            // Because each call creates a new Bundle, a receiver that changes its copy does not
            // affect later calls; the captured values are put again every time.
            override fun getArguments(): Bundle = Bundle()
                .apply {
                    fn(this)
                }
        }
}
