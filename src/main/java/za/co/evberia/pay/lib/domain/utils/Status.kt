package za.co.evberia.pay.lib.domain.utils

/**
 * Request status enum.
 */
enum class Status {
  SUCCESS,
  ERROR,
  /**
   * Kept apart from ERROR; neither Event nor Resource attaches a message to it.
   */
  UNAUTHORIZED
}
