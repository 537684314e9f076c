/*
 * Wraps a ScannerCapture with its scan source, a random UUID event id and an ISO-8601 capture
 * time, and flattens them into an ordered map. toString keeps the barcode out of logs.
 */
package io.callador.mobile.scanner

import java.time.Instant
import java.util.UUID

data class ScanEvent internal constructor(
    val capture: ScannerCapture,
    val scanSource: String,
    val eventId: String = UUID.randomUUID().toString(),
    val capturedAt: String = Instant.now().toString()
) {
    constructor(barcode: String, symbology: String, scanSource: String) : this(
        ScannerCapture.of(barcode = barcode, symbology = symbology),
        scanSource
    )

    val barcode: String get() = capture.barcode
    val symbology: String get() = capture.symbology

    fun values(
        includeFidelity: Boolean = false
    ): Map<String, Any> = linkedMapOf(
        "barcode" to barcode,
        "symbology" to symbology,
        "scanSource" to scanSource,
        "eventId" to eventId,
        "capturedAt" to capturedAt
    ).apply {
        // Fidelity keys are added only when asked for and only if the capture holds them. Without
        // them the map has the same five keys either way.
        if (includeFidelity) {
            capture.aimIdentifier?.let { this["aimIdentifier"] = it }
            capture.rawDataBase64?.let { this["rawDataBase64"] = it }
        }
    }

    override fun toString(): String = "ScanEvent(redacted, source=$scanSource, eventId=$eventId)"
}
