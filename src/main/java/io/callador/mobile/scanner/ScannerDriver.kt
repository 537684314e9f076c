/*
 * Abstracts a hardware scanner that is opened with a Listener, which receives captures, empty or
 * multi-barcode reads, failures and idle notices.
 */
package io.callador.mobile.scanner

internal interface ScannerDriver {
    val isReadPending: Boolean
    fun open(listener: Listener)
    fun read()
    fun cancelRead()
    fun close()

    interface Listener {
        fun scanned(capture: ScannerCapture)
        fun noData(multipleBarcodes: Boolean)
        fun failed()
        fun idle()
    }
}
