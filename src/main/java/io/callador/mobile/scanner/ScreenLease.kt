/*
 * Immutable screen-mirror lease limits, which SessionHeartbeat.parse builds with each numeric
 * field clamped.
 */
package io.callador.mobile.scanner

data class ScreenLease(
    val id: String,
    val durationMillis: Long,
    val intervalMillis: Long,
    val maxWidth: Int,
    val maxHeight: Int,
    val maxBytes: Int,
    val nextSequence: Long,
    val captureMode: CaptureMode = CaptureMode.APP_CONTENT,
)
