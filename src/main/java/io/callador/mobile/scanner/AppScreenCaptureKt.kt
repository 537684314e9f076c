/*
 * Copies a window region into a downscaled JPEG frame that fits the lease limits, or returns null.
 * Sizing and the PixelCopy request run on the main thread, and the copy result arrives through a
 * suspended continuation. JPEG encoding runs on Dispatchers.Default. The bitmap is recycled
 * whether the copy fails, is cancelled or succeeds.
 */
@file:JvmName("AppScreenCaptureKt")

package io.callador.mobile.scanner

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.Window
import java.io.ByteArrayOutputStream
import java.time.Instant
import kotlin.coroutines.resume
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

suspend fun captureAppScreen(
    window: Window,
    bounds: Rect,
    lease: ScreenLease,
): ScreenFrame? = withContext(Dispatchers.Main) {
    if (bounds.width() <= 0 || bounds.height() <= 0 ||
        !window.decorView.isAttachedToWindow || !window.decorView.hasWindowFocus()
    ) return@withContext null
    // Scale is capped at 1, so frames shrink to fit the lease but never grow; for example, a
    // 2000x1000 region with a 1000x1000 lease gives scale 0.5 and a 1000x500 bitmap.
    val scale = min(
        1.0,
        min(
            lease.maxWidth.toDouble() / bounds.width(),
            lease.maxHeight.toDouble() / bounds.height(),
        ),
    )
    val width = (bounds.width() * scale).toInt().coerceAtLeast(1)
    val height = (bounds.height() * scale).toInt().coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val copied = suspendCancellableCoroutine<Boolean> { continuation ->
        try {
            PixelCopy.request(
                window,
                Rect(bounds),
                bitmap,
                { result ->
                    if (continuation.isActive) {
                        // If the coroutine is cancelled before the resumed value is delivered,
                        // this onCancellation lambda recycles the bitmap.
                        continuation.resume(result == PixelCopy.SUCCESS) { _, _, _ -> bitmap.recycle() }
                    } else {
                        // Nobody is waiting for the copy any more; release the bitmap here.
                        bitmap.recycle()
                    }
                },
                Handler(Looper.getMainLooper()),
            )
        } catch (_: IllegalArgumentException) {
            continuation.resume(false)
        }
    }
    if (!copied) {
        if (!bitmap.isRecycled) bitmap.recycle()
        return@withContext null
    }
    try {
        withContext(Dispatchers.Default) {
            // Tries quality 70, then 50, then 30, and keeps the first encoding within maxBytes; if
            // none fits, body is null and the function returns null.
            val body = listOf(70, 50, 30).firstNotNullOfOrNull { quality ->
                ByteArrayOutputStream().also {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it)
                }.takeIf { it.size() <= lease.maxBytes }?.toByteArray()
            }
            body?.let { ScreenFrame(it, width, height, Instant.now().toString()) }
        }
    } finally {
        if (!bitmap.isRecycled) bitmap.recycle()
    }
}
