/*
 * Turns pending scan values and the server response into the barcode, symbology, size summary and
 * status text shown to the user. It also supplies the acknowledgment that the response is matched
 * against.
 */
package io.callador.mobile.scanner

import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ProcessAcknowledgment

internal object ScannerFeedback {
    fun acknowledgment(eventId: String) = ProcessAcknowledgment(
        "acknowledgedEventId",
        eventId,
        mapOf("scanSaved" to true),
        setOf("scanId")
    )
    const val STATE_KEY = "scanner.lastScan"
    const val WAITING = "Waiting for scan"
    const val MANUAL_SYMBOLOGY = "Not applicable (manual entry)"

    fun derive(
        last: LastScan?,
        pendingValues: Map<String, Any?>?,
        responseValues: Map<String, Any?>,
        waiting: Boolean,
        cancelling: Boolean
    ): ScanFeedback? {
        // A pending scan needs a string eventId and a string barcode. Its symbology becomes null
        // for manual scans or non-string values. Without a usable pending scan, the last recorded
        // scan is used instead.
        val pending = if (
            pendingValues?.get("eventId") is String && pendingValues["barcode"] is String
        ) {
            LastScan(
                pendingValues["eventId"] as String,
                pendingValues["barcode"] as String,
                pendingValues["symbology"]
                    .takeUnless { pendingValues["scanSource"] == "manual" } as? String
            )
        } else {
            last
        }
        if (pending == null) return null
        val confirmed = acknowledgment(pending.eventId).matches(responseValues)
        // Order matters: confirmation wins over cancelling. The two in-flight messages apply only
        // when the shown scan is the pending one. A scan taken from last whose id differs from the
        // pending id gets the generic message.
        val status = when {
            confirmed -> "Confirmed by server"
            cancelling -> "Cancelling. Scan was not confirmed."
            pendingValues?.get("eventId") == pending.eventId && waiting -> "Sending scan…"
            pendingValues?.get("eventId") == pending.eventId ->
                "Not confirmed. Retry the same request or leave the process; do not assume it was saved."
            else -> "Not confirmed. Follow the process message before submitting again."
        }
        return ScanFeedback(
            pending.barcode,
            pending.symbology ?: MANUAL_SYMBOLOGY,
            describe(pending.barcode),
            status
        )
    }

    fun describe(barcode: String): String {
        // Example: "AB\n" gives "3 characters, 1 control character", and "X" gives "1 character".
        val controls = barcode.count { it.isISOControl() }
        val length = "${barcode.length} " +
            if (barcode.length == 1) "character" else "characters"
        return if (controls == 0) length else {
            val label = if (controls == 1) "character" else "characters"
            "$length, $controls control $label"
        }
    }
}
