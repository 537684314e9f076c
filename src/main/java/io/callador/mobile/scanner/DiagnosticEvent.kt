/*
 * One timestamped log entry with its code, its HTTP status if any, and its duration.
 */
package io.callador.mobile.scanner

import java.time.Instant

internal data class DiagnosticEvent(
    val time: Instant,
    val code: DiagnosticCode,
    val httpStatus: Int?,
    val elapsedMillis: Long
)
