/*
 * Turns recorded DiagnosticEvent values into user-facing text: a problem flag, a title, a status
 * detail and a local time for each event. diagnosticRows reverses the list and can keep only
 * problems. diagnosticReport writes header lines, then one formatted line per kept row.
 * latestConnectionCheck searches the same list from its end, so output labelled newest first
 * relies on the input being oldest first.
 */
package io.callador.mobile.scanner

import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * An event counts as a problem if its status falls outside 200..299 or its code is one of these
 * failure codes; a null status alone never counts, so a response event with no status reads as
 * completed.
 */
internal fun DiagnosticEvent.isProblem(): Boolean =
    httpStatus?.let { it !in 200..299 } == true || code in setOf(
        DiagnosticCode.COMPATIBILITY_FAILED,
        DiagnosticCode.BRAND_DEFAULT,
        DiagnosticCode.LOGO_UNAVAILABLE,
        DiagnosticCode.CONNECTION_FAILED,
        DiagnosticCode.NATIVE_TRANSPORT_FAILED,
        DiagnosticCode.DEVICE_TRANSPORT_FAILED,
        DiagnosticCode.SESSION_TRANSPORT_FAILED
    )

internal fun DiagnosticEvent.title(): String = when (code) {
    DiagnosticCode.COMPATIBILITY_RESPONSE -> "Server compatibility checked"
    DiagnosticCode.COMPATIBILITY_FAILED -> "Server compatibility check failed"
    DiagnosticCode.BRAND_LOADED -> "Server appearance loaded"
    DiagnosticCode.BRAND_DEFAULT -> "Default appearance used"
    DiagnosticCode.LOGO_LOADED -> "Server logo loaded"
    DiagnosticCode.LOGO_UNAVAILABLE -> "Server logo unavailable"
    DiagnosticCode.CONNECTION_OK -> "Server reachable"
    DiagnosticCode.CONNECTION_FAILED -> "Connection check failed"
    // Response codes take their wording from isProblem, so a DEVICE_RESPONSE with status 404 reads
    // "Device request failed".
    DiagnosticCode.NATIVE_RESPONSE -> if (isProblem()) "App request failed" else "App request completed"
    DiagnosticCode.NATIVE_TRANSPORT_FAILED -> "App request could not connect"
    DiagnosticCode.DEVICE_RESPONSE -> if (isProblem()) "Device request failed" else "Device request completed"
    DiagnosticCode.DEVICE_TRANSPORT_FAILED -> "Device request could not connect"
    DiagnosticCode.SESSION_RESPONSE -> if (isProblem()) "Session request failed" else "Session request completed"
    DiagnosticCode.SESSION_TRANSPORT_FAILED -> "Session request could not connect"
}

internal fun DiagnosticEvent.detail(): String {
    val statusText = when {
        httpStatus == null -> "No HTTP response"
        httpStatus == 401 -> "HTTP 401 · Sign-in required or expired"
        httpStatus == 403 -> "HTTP 403 · Request not permitted"
        // The first branch already handled null, so the assertion cannot throw; 503 gives "HTTP
        // 503 · Server error", while 404 falls through to plain "HTTP 404".
        httpStatus!! in 500..599 -> "HTTP $httpStatus · Server error"
        else -> "HTTP $httpStatus"
    }
    // A failed connection check that still got a 2xx status, such as 200 after 120 ms, yields
    // "HTTP 200 · Unexpected status response · 120 ms".
    val unexpectedStatus = code == DiagnosticCode.CONNECTION_FAILED && httpStatus != null && httpStatus in 200..299
    return "$statusText${if (unexpectedStatus) " · Unexpected status response" else ""} · $elapsedMillis ms"
}

internal fun DiagnosticEvent.localTime(zone: ZoneId = ZoneId.systemDefault()): String =
    DateTimeFormatter.ofLocalizedTime(FormatStyle.MEDIUM).withZone(zone).format(time)

internal fun diagnosticRows(events: List<DiagnosticEvent>, problemsOnly: Boolean): List<DiagnosticEvent> =
    events.asReversed().filter { !problemsOnly || it.isProblem() }

/**
 * Scans from the end and returns null when no connection check exists.
 */
internal fun latestConnectionCheck(events: List<DiagnosticEvent>): DiagnosticEvent? =
    events.lastOrNull { it.code == DiagnosticCode.CONNECTION_OK || it.code == DiagnosticCode.CONNECTION_FAILED }

internal fun diagnosticReport(events: List<DiagnosticEvent>, problemsOnly: Boolean, zone: ZoneId = ZoneId.systemDefault()): String {
    // Rows use this fixed pattern ending in the zone name, not the localized style of localTime.
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z").withZone(zone)
    // appendLine leaves a trailing newline, which trimEnd removes.
    return buildString {
        appendLine("QQQ Mobile connection diagnostics")
        appendLine("Connection checks measure server reachability only; sign-in and device approval are separate.")
        appendLine(if (problemsOnly) "Problems · newest first" else "All events · newest first")
        val rows = diagnosticRows(events, problemsOnly)
        if (rows.isEmpty()) appendLine("No events.")
        rows.forEach { appendLine("${formatter.format(it.time)} · ${it.title()} · ${it.detail()}") }
    }.trimEnd()
}
