/*
 * Runs a foreground service that mirrors the device screen, scaled down, into an ImageReader
 * through a MediaProjection and hands JPEG frames to a single owner. A start command must first
 * post the foreground notification. A bound caller then calls begin with the consent result, which
 * creates the virtual display and arms a 30 s lease timer that boundLease can move. The image
 * listener keeps only the newest frame, and frame copies it into a bitmap and compresses it within
 * the lease's limits. Stop, timeouts, screen off, device lock, projection stop, task removal and
 * errors all end in finishProjection, which tears everything down and notifies the owner once.
 */
package io.callador.mobile.scanner

import android.app.Activity
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.content.ContextCompat
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.time.Instant
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeviceScreenCaptureService : Service() {
    private companion object {
        const val CHANNEL = "qqq-device-screen"
        const val NOTIFICATION_ID = 8716
    }

    inner class LocalBinder : Binder() {
        fun service(): DeviceScreenCaptureService = this@DeviceScreenCaptureService
    }

    /**
     * Timers, projection callbacks, the virtual display and the image listener all run on the main
     * looper, so the fields below are touched from that thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val latestImage = LatestScreenImage<Image>()
    /**
     * ISO-8601 time of the newest frame; reset to empty whenever the held image is dropped.
     */
    private var latestCapturedAt = ""
    /**
     * The grant holder; non-null means a session is claimed, and begin refuses a second one.
     */
    private var owner: String? = null
    private var projection: MediaProjection? = null
    private var projectionCallback: MediaProjection.Callback? = null
    private var display: VirtualDisplay? = null
    private var reader: ImageReader? = null
    /**
     * Owner's stop notification, taken and cleared by finishProjection so it fires at most once
     * per session.
     */
    private var stopped: (() -> Unit)? = null

    private var screenReceiverRegistered = false
    /**
     * Set only after startForeground succeeds and cleared on teardown, so begin needs a fresh
     * start command for each session.
     */
    private var foregroundReady = false
    private val stopReceiver = object : BroadcastReceiver() {
        // Turning the screen off ends the session.
        override fun onReceive(context: Context?, intent: Intent?) = finishProjection()
    }
    /**
     * Ends the service if nobody has claimed it by the time this runs, 5 s after a start command.
     */
    private val unboundTimeout = Runnable { if (owner == null) finishProjection() }
    /**
     * Posted by begin and boundLease; when it runs the session ends regardless of owner.
     */
    private val leaseTimeout = Runnable { finishProjection() }

    override fun onBind(intent: Intent): IBinder = LocalBinder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int { return try {
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL, "Device screen sharing", NotificationManager.IMPORTANCE_LOW)
        )
        // Sharing is refused if the user could not see the ongoing notification, either because
        // notifications are off or because the channel is blocked.
        if (!manager.areNotificationsEnabled() ||
            manager.getNotificationChannel(CHANNEL).importance == NotificationManager.IMPORTANCE_NONE
        ) {
            finishProjection()
            return START_NOT_STICKY
        }
        val notification = Notification.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_scanner)
            .setContentTitle("QQQ device screen sharing")
            .setContentText("Other apps and notifications may be visible to your administrator.")
            .setOngoing(true)
            .build()
        // From Android Q the foreground type must name media projection for getMediaProjection to
        // be allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        foregroundReady = true
        handler.removeCallbacks(unboundTimeout)
        // Restarts the 5 s claim window on each start command.
        handler.postDelayed(unboundTimeout, 5_000)
        START_NOT_STICKY
    } catch (_: Exception) {
        finishProjection()
        START_NOT_STICKY
    } }

    internal fun begin(grantOwner: String, resultCode: Int, data: Intent, onStopped: () -> Unit): Boolean {
        // Rejects a session without foreground status, a second owner, a cancelled consent dialog
        // or a locked device.
        if (!foregroundReady || owner != null || resultCode != Activity.RESULT_OK ||
            getSystemService(KeyguardManager::class.java).isDeviceLocked
        ) return false
        // Owner is set before the try so that a failure below goes through finishProjection, which
        // clears it and calls onStopped before false is returned.
        owner = grantOwner
        stopped = onStopped
        handler.removeCallbacks(unboundTimeout)
        return try {
            val fresh = requireNotNull(
                getSystemService(MediaProjectionManager::class.java).getMediaProjection(resultCode, data)
            )
            projection = fresh
            val callback = object : MediaProjection.Callback() {
                // Comparing with fresh ignores callbacks from an earlier projection once a newer
                // one has replaced it or it was torn down.
                override fun onStop() = if (projection == fresh) finishProjection() else Unit
                override fun onCapturedContentResize(width: Int, height: Int) {
                    if (projection == fresh && width > 0 && height > 0) resize(width, height)
                }
            }
            projectionCallback = callback
            // Registered before createVirtualDisplay so stop and resize events during setup are
            // already handled.
            fresh.registerCallback(callback, handler)
            val (width,height) = displaySize()
            val (targetWidth,targetHeight) = scaledSize(width,height)
            reader = newReader(targetWidth,targetHeight)
            val density = resources.configuration.densityDpi
            display = requireNotNull(
                fresh.createVirtualDisplay(
                    "QQQ consented device screen", targetWidth, targetHeight, density,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader!!.surface, null, handler
                )
            )
            ContextCompat.registerReceiver(this, stopReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF), ContextCompat.RECEIVER_NOT_EXPORTED)
            screenReceiverRegistered = true
            // The first lease lasts 30 s until boundLease sets the real expiry.
            handler.postDelayed(leaseTimeout, 30_000)
            true
        } catch (_: Exception) {
            finishProjection()
            false
        }
    }

    internal fun stop(grantOwner: String) { if (owner == grantOwner) finishProjection() }
    internal fun boundLease(grantOwner: String, expiresAtElapsedMs: Long) {
        if (owner != grantOwner || projection == null) return
        handler.removeCallbacks(leaseTimeout)
        // Delays are computed on the elapsed-realtime clock; an expiry 45 s ahead posts a 30 s
        // timer, so the lease ends after 30 s unless boundLease is called again.
        val delay = expiresAtElapsedMs - SystemClock.elapsedRealtime()
        if (delay <= 0) finishProjection() else handler.postDelayed(leaseTimeout, minOf(delay, 30_000))
    }

    internal suspend fun frame(grantOwner: String, lease: ScreenLease): ScreenFrame? = withContext(Dispatchers.Main) {
        // The lease must be for device-screen capture and belong to the current owner.
        if (owner != grantOwner || projection == null || lease.captureMode != CaptureMode.DEVICE_SCREEN) return@withContext null
        // Kept to detect, after encoding, whether the session was replaced while this call was
        // suspended.
        val runtimeProjection = projection
        if (getSystemService(KeyguardManager::class.java).isDeviceLocked) return@withContext finishProjection().let { null }
        // Reads the newest frame already queued by the image listener; encoding runs off the main thread.
        val image = latestImage.image ?: return@withContext null
        val capturedAt = latestCapturedAt
        val plane = image.planes.single()
        // Only tightly 4-byte pixels are accepted, with rows at least as wide as the image and the
        // whole plane at most 8 MiB.
        if (plane.pixelStride != 4 || plane.rowStride < image.width * 4 ||
            plane.rowStride.toLong() * image.height > 8 * 1024 * 1024
        ) return@withContext null
        val buffer = plane.buffer.duplicate()
        val row = image.width * 4
        val start = buffer.position()
        // The last row needs only row bytes, not a full stride; with width 576 and height 1280,
        // row is 2304, so a 2304 stride needs 2304 × 1279 + 2304 bytes.
        if (buffer.remaining() < plane.rowStride.toLong() * (image.height - 1) + row) return@withContext null
        val packed = ByteBuffer.allocate(image.height * row)
        // Copies each row without its stride padding so copyPixelsFromBuffer sees exactly width ×
        // 4 bytes per row.
        repeat(image.height) { y ->
            val line = buffer.duplicate()
            line.position(start + y * plane.rowStride)
            line.limit(line.position() + row)
            packed.put(line)
        }
        packed.flip()
        val bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        try {
            bitmap.copyPixelsFromBuffer(packed)
            if (bitmap.width > lease.maxWidth || bitmap.height > lease.maxHeight) return@withContext null
            val encoded = withContext(Dispatchers.Default) {
                // Tries qualities 70, then 50, then 30 and keeps the first JPEG within maxBytes;
                // if none fits, no frame is returned.
                listOf(70, 50, 30).firstNotNullOfOrNull { quality ->
                    val out = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                    out.toByteArray().takeIf { out.size() <= lease.maxBytes }
                }
            } ?: return@withContext null
            // The frame is dropped if the session ended or changed while encoding ran off the main
            // thread.
            encoded.takeIf { owner == grantOwner && projection == runtimeProjection }
                ?.let { ScreenFrame(it, bitmap.width, bitmap.height, capturedAt, CaptureMode.DEVICE_SCREEN) }
        } finally {
            // The bitmap is recycled on every path, including the early returns.
            bitmap.recycle()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (projection != null) {
            val (width,height) = displaySize()
            // A rotation changes the display's width and height, so the reader and virtual display
            // are rebuilt to match.
            resize(width,height)
        }
    }

    /**
     * On R and later the maximum window bounds give the full display size; older releases read the
     * real metrics of the default display.
     */
    private fun displaySize(): Pair<Int, Int> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        getSystemService(WindowManager::class.java).maximumWindowMetrics.bounds.let { it.width() to it.height() }
    } else {
        val metrics = DisplayMetrics()
        getSystemService(WindowManager::class.java).defaultDisplay.getRealMetrics(metrics)
        metrics.widthPixels to metrics.heightPixels
    }

    private fun scaledSize(width: Int, height: Int): Pair<Int, Int> {
        // Fits within 640 × 1280 without upscaling; 1080 × 2400 gives factor min(1, 0.593, 0.533)
        // = 0.533, so 576 × 1280.
        val factor = min(1.0, min(640.0 / width, 1280.0 / height))
        return (width * factor).toInt().coerceAtLeast(1) to (height * factor).toInt().coerceAtLeast(1)
    }

    private fun resize(width: Int, height: Int) {
        val current = display ?: return
        val (targetWidth,targetHeight) = scaledSize(width, height)
        // An unchanged target size keeps the current reader.
        if (reader?.width == targetWidth && reader?.height == targetHeight) return
        val old = reader
        try {
            // The held image came from the old reader, so it is released before that reader is
            // closed in finally.
            latestImage.close()
            reader = newReader(targetWidth, targetHeight)
            // The surface is swapped before the resize so the display never draws at the new size
            // into a reader of the old size.
            current.setSurface(reader!!.surface)
            current.resize(targetWidth, targetHeight, resources.configuration.densityDpi)
        } catch (_: Exception) {
            finishProjection()
        } finally { runCatching { old?.close() } }
    }

    private fun newReader(width: Int, height: Int): ImageReader =
        ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3).apply {
            setOnImageAvailableListener({ source ->
                if (source != reader || projection == null) return@setOnImageAvailableListener
                try {
                    source.acquireLatestImage()?.let {
                        latestImage.replace(it)
                        latestCapturedAt = Instant.now().toString()
                    }
                } catch (_: Exception) {
                    finishProjection()
                }
            }, handler)
        }

    private fun finishProjection() {
        // stopped and projection are cleared first; stop() may call onStop again, which then sees
        // a null projection and returns, so the owner is notified only once.
        val notify = stopped
        stopped = null
        owner = null
        handler.removeCallbacks(unboundTimeout)
        handler.removeCallbacks(leaseTimeout)
        val runtimeProjection = projection
        projection = null
        // A new session needs another start command before begin succeeds.
        foregroundReady = false
        if (screenReceiverRegistered) {
            // Each release step is wrapped so one failure does not skip the rest of the teardown.
            runCatching { unregisterReceiver(stopReceiver) }
            screenReceiverRegistered = false
        }
        runCatching { display?.release() }
        display = null
        runCatching { latestImage.close() }.also { latestCapturedAt = "" }
        runCatching { reader?.close() }
        reader = null
        projectionCallback?.let { callback -> runCatching { runtimeProjection?.unregisterCallback(callback) } }
        projectionCallback = null
        runCatching { runtimeProjection?.stop() }
        runCatching { stopForeground(STOP_FOREGROUND_REMOVE) }
        stopSelf()
        // The owner is notified last, after all capture state is gone.
        notify?.invoke()
    }

    override fun onDestroy() {
        finishProjection()
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        finishProjection()
        super.onTaskRemoved(rootIntent)
    }
}
