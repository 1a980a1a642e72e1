/*
 * Thrown by toAmountLong when a string matches neither amount pattern.
 */
package za.co.evberia.pay.lib.domain.extensions

class InvalidAmountString : Error("Attempted to convert an invalid amount string.")
