/*
 * Holds the top-up screen's state as LiveData. Setter methods write the input fields, and derived
 * LiveData (fee, total, display strings, method icon, hint text) recompute from them. The fast
 * top-up flow moves through the METHOD, AMOUNT and CONFIRM steps. Stepping back or resetting
 * clears the charge acceptance and the chosen amount. topUpCode indexes topUpAmounts, and
 * setTopUpCode needs that list to be loaded first.
 */
package za.co.evberia.pay.lib.presentation.scene.topup

import android.net.Uri
import androidx.core.math.MathUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.domain.model.TopupAmount
import za.co.evberia.pay.lib.domain.model.Wallet
import za.co.evberia.pay.lib.presentation.utils.and
import za.co.evberia.pay.lib.presentation.utils.combineWithTwo
import za.co.evberia.pay.lib.utils.SingleLiveEvent
import za.co.evberia.pay.lib.utils.toCurrencyString
import kotlin.math.ceil

class ViewStateTopUp {

	private val topUpType = MutableLiveData(TopUpType.FREE)

	val isSuccessfulTopUp: MutableLiveData<Boolean> = MutableLiveData()

	val topUpAmounts: MutableLiveData<List<TopupAmount>> = MutableLiveData()
	val topUpFee: MutableLiveData<Double> = MutableLiveData()
	val wallet: MutableLiveData<Wallet> = MutableLiveData()
	/**
	 * -1 means no preset amount is chosen; resets and custom amounts put it back to -1.
	 */
	val topUpCode: MutableLiveData<Int> = MutableLiveData(-1)
	val isChargeAccepted: MutableLiveData<Boolean> = MutableLiveData(false)
	val selectedTopUpAmount: MutableLiveData<Long> = MutableLiveData(0)
	val topUpFastHintText: MutableLiveData<String> = MutableLiveData()
	private val topUpFreeHintText: MutableLiveData<String> = MutableLiveData()
	val isCardTopUpSuccess: SingleLiveEvent<CardResult> = SingleLiveEvent()

	/**
	 * Shows the fast hint only while the type is FAST; any other type shows the free hint.
	 */
	val topUpHintText: LiveData<String> = topUpType.combineWithTwo(topUpFastHintText, topUpFreeHintText) { topUpType, fastText, freeText ->
		return@combineWithTwo if (topUpType == TopUpType.FAST) {
			fastText
		} else {
			freeText
		}
	}

	val isToppingUpWithCard: MutableLiveData<Boolean> = MutableLiveData(false)

	val topUpMethodResource: LiveData<Int> = Transformations.map(isToppingUpWithCard) { method ->
		return@map if (method) {
			R.drawable.evberia_cards
		} else {
			R.drawable.evberia_ozow
		}
	}

	val isUsingCustomAmount = MutableLiveData(false)

	private val customTopUpAmount = MutableLiveData<Long>(0)

	val fastTopUpStepProgress = MutableLiveData(FastTopUpStep.METHOD)

	enum class FastTopUpStep(val value: Int) {
		METHOD(0),
		AMOUNT(1),
		CONFIRM(2)
	}

	val topUpAmountTitles: LiveData<List<String>> = Transformations.map(topUpAmounts) { data ->
		return@map data.map { it.amount.toCurrencyString(showCents = false) }
	}

	val availableBalanceCurrency: LiveData<String> = Transformations.map(wallet) {
		return@map it.availableBalance.toCurrencyString()
	}

	val hasCardAndIsUsingCard: LiveData<Boolean> = isToppingUpWithCard.and(wallet) { isUsingCard, wallet ->
		return@and isUsingCard && wallet.cardID != null
	}

	val hasCard: LiveData<Boolean> = Transformations.map(wallet) {
		return@map it.cardID != null
	}

	/**
	 * Multiplies the amount by the fee factor and rounds up, e.g. 1001 × 0.02 = 20.02 gives a fee
	 * of 21.
	 */
	val calculatedFee: LiveData<Long> = selectedTopUpAmount.and(topUpFee) { selectedTopUpAmount, topUpFee ->
		return@and ceil(selectedTopUpAmount * topUpFee).toLong()
	}

	private val totalTopUpAmount: LiveData<Long> = selectedTopUpAmount.and(calculatedFee) { selectedTopUpAmount, calculatedFee ->
		return@and selectedTopUpAmount + calculatedFee
	}

	val feeChargeText: LiveData<String> = Transformations.map(calculatedFee) {
		return@map it.toCurrencyString()
	}

	val selectedTopUpText: LiveData<String> = Transformations.map(selectedTopUpAmount) {
		return@map it.toCurrencyString()
	}

	/**
	 * The fee is added to the displayed total only after the charge is accepted, e.g. 1000 plus a
	 * 20 fee shows 1020; otherwise only the selected amount is shown.
	 */
	val totalTopUpAmountText: LiveData<String> = Transformations.switchMap(isChargeAccepted) {
		return@switchMap if (it) {
			Transformations.map(totalTopUpAmount) {
				return@map it.toCurrencyString()
			}
		} else {
			selectedTopUpText
		}
	}

	sealed class CardResult {
		data class CardSuccess(val message: Uri) : CardResult()
		data class CardFailure(val message: String) : CardResult()
	}

	enum class TopUpType {
		FREE,
		FAST
	}

	/**
	 * Besides clearing the fast flow, this returns the screen to the FREE type, so the hint
	 * switches back to the free text.
	 */
	fun reset() {
		resetFastTopUp()
		setTopUpType(TopUpType.FREE)
	}

	fun resetFastTopUp() {
		isChargeAccepted.value = false
		isUsingCustomAmount.value = false
		selectedTopUpAmount.value = 0
		customTopUpAmount.value = 0
		fastTopUpStepProgress.value = FastTopUpStep.METHOD
		topUpCode.value = -1
	}

	/**
	 * Only moves backwards. Enum order is METHOD < AMOUNT < CONFIRM, so asking for the current
	 * step or a later one does nothing. Relies on the progress value being non-null, which its
	 * initial METHOD ensures.
	 */
	fun goToPreviousTopUpStep(step: FastTopUpStep) {
		val currentProgress = fastTopUpStepProgress.value!!

		if (step >= currentProgress) {
			return
		}

		setFastTopUpStep(step)
	}

	/**
	 * Every step change withdraws charge acceptance. METHOD and AMOUNT also drop the custom flag
	 * and both amounts, while CONFIRM keeps the current selection.
	 */
	fun setFastTopUpStep(step: FastTopUpStep) {
		isChargeAccepted.value = false
		fastTopUpStepProgress.value = step

		when (step) {
			FastTopUpStep.METHOD -> {
				isUsingCustomAmount.value = false
				selectedTopUpAmount.value = 0
				customTopUpAmount.value = 0
			}

			FastTopUpStep.AMOUNT -> {
				selectedTopUpAmount.value = 0
				isUsingCustomAmount.value = false
				selectedTopUpAmount.value = 0
				customTopUpAmount.value = 0
			}

			else -> { /* Do nothing */ }
		}
	}

	fun setToppingUpWithCard(setToCard: Boolean) {
		isToppingUpWithCard.value = setToCard
	}

	/**
	 * Throws if topUpAmounts was never set. Out-of-range codes are clamped to the list, e.g. code
	 * 7 with three amounts selects index 2. The preset's amount replaces any custom amount.
	 */
	fun setTopUpCode(code: Int) {
		val data = topUpAmounts.value!!

		val clamped = MathUtils.clamp(code, 0, data.size - 1)

		topUpCode.value = clamped

		selectedTopUpAmount.value = data[clamped].amount
		customTopUpAmount.value = 0L
	}

	/**
	 * Flipping this switches totalTopUpAmountText between the plain amount and the total with the
	 * fee.
	 */
	fun toggleChargeAccepted() {
		val value = isChargeAccepted.value!!
		isChargeAccepted.value = !value
	}

	fun setUsingCustomAmount(setTo: Boolean) {
		isUsingCustomAmount.value = setTo
	}

	/**
	 * The custom amount becomes the selected amount, so the fee and total follow it, and the
	 * preset index is cleared.
	 */
	fun setCustomTopUpAmount(amount: Long) {
		customTopUpAmount.value = amount
		selectedTopUpAmount.value = amount
		topUpCode.value = -1
	}

	fun setTopUpFreeHintText(text: String) {
		topUpFreeHintText.value = text
	}

	fun setTopUpFastHintText(text: String) {
		topUpFastHintText.value = text
	}

	fun setTopUpType(t: TopUpType) {
		topUpType.value = t
	}

	fun setTopUpSuccessful(value: Boolean) {
		isSuccessfulTopUp.value = value
	}
}
