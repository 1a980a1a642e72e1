/*
 * Reads a JSON object keyed "0" through "5" as six top-up amounts, mapping each key to one named
 * field through @SerializedName.
 */
package za.co.evberia.pay.lib.data.message

import com.google.gson.annotations.SerializedName

data class GetTopupAmounts(
    @SerializedName("0") val first: TopupAmount,
    @SerializedName("1") val second: TopupAmount,
    @SerializedName("2") val third: TopupAmount,
    @SerializedName("3") val fourth: TopupAmount,
    @SerializedName("4") val fifth: TopupAmount,
    @SerializedName("5") val sixth: TopupAmount
)
