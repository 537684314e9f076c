/*
 * Holds the display text and status for a scan; toString shows only the status.
 */
package io.callador.mobile.scanner

internal data class ScanFeedback(
    val barcode: String,
    val symbology: String,
    val details: String,
    val status: String
) {
    override fun toString(): String = "ScanFeedback(redacted, status=$status)"
}
