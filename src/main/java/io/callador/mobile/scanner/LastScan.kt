/*
 * Carries the latest scan's event id, barcode and symbology, with a string form that hides the
 * scanned values.
 */
package io.callador.mobile.scanner

/** The string form omits the scanned barcode and symbology. */
public data class LastScan(
    val eventId: String,
    val barcode: String,
    val symbology: String?,
) {
    override fun toString(): String = "LastScan(redacted, eventId=$eventId)"

    internal companion object {
        /**
         * Symbology becomes null when the scan source is "manual".
         */
        fun of(event: ScanEvent): LastScan =
            LastScan(
                event.eventId,
                event.barcode,
                event.symbology.takeUnless { event.scanSource == "manual" },
            )
    }
}
