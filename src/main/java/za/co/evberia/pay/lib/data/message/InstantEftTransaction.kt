/*
 * Carries the fields of an instant EFT payment as a message and copies them unchanged into the
 * domain model of the same name. Each field is passed by name, so a field added here also needs a
 * matching parameter in the domain class.
 */
package za.co.evberia.pay.lib.data.message

data class InstantEftTransaction(
    val amount: Long,
    val cancelUrl: String,
    val successUrl: String,
    val errorUrl: String,
    val notifyUrl: String,
    val optional1: String,
    val countryCode: String,
    val currencyCode: String,
    val siteCode: String,
    val transactionReference: String,
    val bankReference: String,
    val hashCheck: String,
    val isTest: Boolean
) {
    /**
     * The domain class is named in full because it has the same simple name as this class.
     */
    fun toModel() = za.co.evberia.pay.lib.domain.model.InstantEftTransaction(
        amount = amount,
        cancelUrl = cancelUrl,
        successUrl = successUrl,
        errorUrl = errorUrl,
        notifyUrl = notifyUrl,
        optional1 = optional1,
        countryCode = countryCode,
        currencyCode = currencyCode,
        siteCode = siteCode,
        transactionReference = transactionReference,
        bankReference = bankReference,
        hashCheck = hashCheck,
        isTest = isTest
    )
}
