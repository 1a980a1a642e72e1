/*
 * Shows Android AlertDialog popups for popup messages. Each public method uses the message's
 * runtime type to pick a private overload: a resource message or a string message. Any other
 * IPopupMessage throws. The smart cast in each branch selects the matching overload at compile
 * time. Single-button popups put their action on a neutral button. Two-button popups cannot be
 * dismissed except by a button, and report which one was pressed as a Boolean. Every method
 * returns the dialog it has already shown.
 */
package za.co.evberia.pay.lib.presentation.utils

import android.content.Context
import android.content.DialogInterface

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.data.message.IPopupMessage
import za.co.evberia.pay.lib.data.message.IPopupResourceMessage
import za.co.evberia.pay.lib.data.message.IPopupStringMessage

object PopupUtils {
    /**
     * The default handler does nothing, so OK just dismisses the dialog. The when yields the shown
     * AlertDialog, because the else branch throws.
     */
    fun showOkPopup(context: Context, message: IPopupMessage, handler: (DialogInterface, Int) -> Unit = {_,_->}) = when (message) {
        is IPopupResourceMessage -> showUnaryPopup(context, message, R.string.evberia_action_ok, handler)
        is IPopupStringMessage -> showUnaryPopup(context, message, R.string.evberia_action_ok, handler)
        else -> throw Exception("Invalid message type!")
    }

    /**
     * Retry is the positive button and calls the handler with true; Cancel is the negative button
     * and calls it with false.
     */
    fun showRetryCancelPopup(context: Context, message: IPopupMessage, handler: (Boolean, DialogInterface, Int) -> Unit) = when (message) {
        is IPopupResourceMessage -> showBinaryPopup(context, message, R.string.evberia_action_cancel, R.string.evberia_action_retry, handler)
        is IPopupStringMessage -> showBinaryPopup(context, message, R.string.evberia_action_cancel, R.string.evberia_action_retry, handler)
        else -> throw Exception("Invalid message type!")
    }

    /**
     * Same as the retry/cancel popup, but the negative button is labelled Close.
     */
    fun showRetryClosePopup(context: Context, message: IPopupMessage, handler: (Boolean, DialogInterface, Int) -> Unit) = when (message) {
        is IPopupResourceMessage -> showBinaryPopup(context, message, R.string.evberia_action_close, R.string.evberia_action_retry, handler)
        is IPopupStringMessage -> showBinaryPopup(context, message, R.string.evberia_action_close, R.string.evberia_action_retry, handler)
        else -> throw Exception("Invalid message type!")
    }

    /**
     * The dialog stays cancelable, so a back press or outside tap closes it without calling the
     * handler.
     */
    private fun showUnaryPopup(context: Context, message: IPopupStringMessage, @StringRes actionTitle: Int, handler: (DialogInterface, Int) -> Unit = {_,_->}): AlertDialog {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(message.title)
        builder.setMessage(message.content)
        builder.setNeutralButton(actionTitle, handler)
        return builder.show()
    }

    private fun showUnaryPopup(context: Context, message: IPopupResourceMessage, @StringRes actionTitle: Int, handler: (DialogInterface, Int) -> Unit = {_,_->}): AlertDialog {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(message.title)
        builder.setMessage(message.content)
        builder.setNeutralButton(actionTitle, handler)
        return builder.show()
    }

    /**
     * Because setCancelable(false) is set, back presses and outside taps are ignored, so the user
     * must press one of the two buttons.
     */
    private fun showBinaryPopup(context: Context, message: IPopupStringMessage, @StringRes negativeAction: Int, @StringRes positiveAction: Int, handler: (Boolean, DialogInterface, Int) -> Unit): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(message.title)
            .setMessage(message.content)
            .setPositiveButton(positiveAction) { d, which -> handler(true, d, which) }
            .setNegativeButton(negativeAction) { d, which -> handler(false, d, which) }
            .setCancelable(false)
            .show()

    /**
     * Mirrors the string overload for resource-based messages.
     */
    private fun showBinaryPopup(context: Context, message: IPopupResourceMessage, @StringRes negativeAction: Int, @StringRes positiveAction: Int, handler: (Boolean, DialogInterface, Int) -> Unit): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(message.title)
            .setMessage(message.content)
            .setPositiveButton(positiveAction) { d, which -> handler(true, d, which) }
            .setNegativeButton(negativeAction) { d, which -> handler(false, d, which) }
            .setCancelable(false)
            .show()
}
