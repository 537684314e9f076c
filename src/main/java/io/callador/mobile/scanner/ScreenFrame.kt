/*
 * A captured JPEG screen image with its size, time and mode.
 */
package io.callador.mobile.scanner

data class ScreenFrame(
    val jpeg: ByteArray,
    val width: Int,
    val height: Int,
    val capturedAt: String,
    val captureMode: CaptureMode = CaptureMode.APP_CONTENT,
)
