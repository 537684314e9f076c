/*
 * Keeps a bounded ring of recent request diagnostics, guarded by a lock, and writes free-text
 * notes to the Android system log. The outcome helpers map a RequestOutcome to a code and pass it
 * to record, which timestamps the event and drops the oldest entries past capacity. text, snapshot
 * and clear read or reset the same deque under the same lock.
 */
package io.callador.mobile.scanner

import android.content.Context
import android.util.Log
import com.alnero.qqq.frontend.android.core.controllers.RequestOutcome
import java.time.Instant
import java.util.ArrayDeque

internal class DiagnosticLog(private val capacity: Int = 100, private val tag: String = "qqq-host") {
    private val events = ArrayDeque<DiagnosticEvent>()

    /** A log whose free-text lines are tagged with the app's package name. */
    constructor(context: Context) : this(tag = context.packageName.takeLast(23))

    /** A free-text line (sign-in and recovery notes): it goes to the system log, not to the events. */
    fun line(text: String) {
        Log.i(tag, text)
    }

    /** A compatibility check's outcome: checked, or failed unless the server answered 200. */
    fun compatibility(outcome: RequestOutcome) = record(
        if (outcome.httpStatus == 200) DiagnosticCode.COMPATIBILITY_RESPONSE else DiagnosticCode.COMPATIBILITY_FAILED,
        outcome.httpStatus,
        outcome.elapsedMillis,
    )

    @Synchronized
    fun record(
        code: DiagnosticCode,
        status: Int?,
        elapsedMillis: Long
    ) {
        // Negative durations are clamped to 0. With capacity 100, adding the 101st event removes
        // the oldest, so the size returns to 100.
        events.addLast(DiagnosticEvent(Instant.now(), code, status, elapsedMillis.coerceAtLeast(0)))
        while (events.size > capacity)
            events.removeFirst()
    }

    @Synchronized
    fun text(): String = events.joinToString("\n") { event ->
        "${event.time} ${event.code} HTTP=${event.httpStatus ?: "none"} ${event.elapsedMillis}ms"
    }

    @Synchronized
    fun snapshot(): List<DiagnosticEvent> = events.toList()

    @Synchronized
    fun clear() {
        events.clear()
    }

    fun nativeRequest(outcome: RequestOutcome) {
        // A null status means no response arrived, and any status, even 500, counts as a response.
        // The device and session helpers below follow the same rule.
        record(
            if (outcome.httpStatus == null) DiagnosticCode.NATIVE_TRANSPORT_FAILED else DiagnosticCode.NATIVE_RESPONSE,
            outcome.httpStatus,
            outcome.elapsedMillis
        )
    }

    fun deviceRequest(outcome: RequestOutcome) {
        record(
            if (outcome.httpStatus == null) DiagnosticCode.DEVICE_TRANSPORT_FAILED else DiagnosticCode.DEVICE_RESPONSE,
            outcome.httpStatus,
            outcome.elapsedMillis
        )
    }

    fun sessionRequest(outcome: RequestOutcome) {
        record(
            if (outcome.httpStatus == null) DiagnosticCode.SESSION_TRANSPORT_FAILED else DiagnosticCode.SESSION_RESPONSE,
            outcome.httpStatus,
            outcome.elapsedMillis
        )
    }
}
