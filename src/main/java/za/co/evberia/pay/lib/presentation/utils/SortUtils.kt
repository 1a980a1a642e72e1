/*
 * Returns a new list of tokens in ascending name order; the input list is left unchanged.
 */
package za.co.evberia.pay.lib.presentation.utils

import za.co.evberia.pay.lib.domain.model.Token

object SortUtils {
    fun sortTokensByName(tokens: List<Token>) = tokens.sortedWith { left, right -> left.name.compareTo(right.name) }
}
