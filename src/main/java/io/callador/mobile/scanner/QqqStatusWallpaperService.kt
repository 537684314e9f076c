/*
 * Provides a settings control that opens the system live wallpaper chooser on this service, and
 * the wallpaper engine itself. The engine joins WallpaperStatus.store's listeners on create and
 * leaves them on destroy. Store changes post a redraw to a main-thread handler, while visibility
 * and surface changes draw at once. Each draw renders one frame via WallpaperPresentation for the
 * preview, locked or home context. It then schedules a single delayed redraw for when the snapshot
 * turns stale.
 */
package io.callador.mobile.scanner

import android.app.Activity
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.app.KeyguardManager
import android.graphics.Canvas
import android.graphics.Paint
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import android.text.format.DateFormat
import android.view.SurfaceHolder
import java.util.Date

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * The extra names this service's component, so the chooser opens straight to its preview.
 */
fun wallpaperChooserIntent(context: Context): Intent =
    Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
        ComponentName(context, QqqStatusWallpaperService::class.java)
    )

/**
 * Returns false instead of throwing when no activity handles the action or the launch is refused.
 */
fun openWallpaperChooser(activity: Activity): Boolean =
    try { activity.startActivity(wallpaperChooserIntent(activity)); true } catch (_: ActivityNotFoundException) { false }
    catch (_: SecurityException) { false }

@Composable
fun WallpaperSetting(activity: Activity) {
    // Re-evaluated on every tap, so a later successful launch hides the message again.
    var unavailable by remember { mutableStateOf(false) }
    TextButton(onClick = { unavailable = !openWallpaperChooser(activity) }) { Text("Live wallpaper") }
    Text("Optional live wallpaper: company name only on the lock screen; your name and this device's IP on the unlocked home screen. You confirm it in Android.", style = MaterialTheme.typography.bodySmall)
    if (unavailable) Text("This device has no live wallpaper chooser.")
}

/**
 * The status live wallpaper: draws [WallpaperPresentation]'s frame of [WallpaperStatus.store]
 * (company on the lock screen; who is signed in, the server and this device's IP at home), again
 * on every change of the store and when a background session turns stale. It runs in the app's
 * process, because the store lives in its memory only.
 */
class QqqStatusWallpaperService : WallpaperService() {
    override fun onCreateEngine(): Engine = StatusEngine()

    internal inner class StatusEngine : Engine(), WallpaperStatusListener {
        // Every redraw, whether posted or delayed, goes through this handler, so drawing always
        // runs on the main thread.
        private val handler = Handler(Looper.getMainLooper())
        // A single Runnable instance lets one removeCallbacks call cancel every pending redraw.
        private val redraw = Runnable { drawSurface() }

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            WallpaperStatus.store.addListener(this)
        }

        override fun onDestroy() {
            WallpaperStatus.store.removeListener(this)
            handler.removeCallbacks(redraw)
            super.onDestroy()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            // When hidden, the engine drops pending redraws, including the stale timer. Becoming
            // visible draws at once, which schedules the timer again.
            if (visible) drawSurface() else handler.removeCallbacks(redraw)
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            drawSurface()
        }

        // Store listeners run on the thread that changed the store; drawing happens on the main one.
        override fun changed() {
            handler.post(redraw)
        }

        // Preview is checked first, so the chooser's preview never takes the locked or home form.
        private fun place(): WallpaperContext = when {
            isPreview -> WallpaperContext.PREVIEW
            getSystemService(KeyguardManager::class.java)?.isKeyguardLocked == true -> WallpaperContext.LOCKED
            else -> WallpaperContext.HOME
        }

        private fun networkLine(): String {
            val manager = getSystemService(ConnectivityManager::class.java)
            // A missing manager, no active network or no link properties all yield the
            // disconnected line.
            val properties = manager?.activeNetwork?.let { manager.getLinkProperties(it) }
                ?: return WallpaperPresentation.networkLine(false, null)
            return WallpaperPresentation.networkLine(true,
                formatNetworkAddresses(properties.interfaceName, properties.linkAddresses.mapNotNull { it.address.hostAddress }))
        }

        private fun drawSurface() {
            // Cancels queued redraws so they do not pile up; the stale timer is set again below.
            handler.removeCallbacks(redraw)
            val holder = surfaceHolder
            // A null canvas means the surface is not ready. The draw is skipped and no stale timer
            // is scheduled.
            val canvas = holder.lockCanvas() ?: return
            // The finally block posts the canvas back even if drawing throws.
            try { draw(canvas, place()) } finally { holder.unlockCanvasAndPost(canvas) }
            // A signed-in session in the background reads as unverified after a while: redraw then.
            WallpaperPresentation.millisUntilStale(WallpaperStatus.store.getSnapshot(), SystemClock.elapsedRealtime())
                ?.let { handler.postDelayed(redraw, it) }
        }

        /** Draws the store's current frame for [place] on [canvas] and returns it. */
        internal fun draw(canvas: Canvas, place: WallpaperContext): WallpaperFrame {
            // Timestamps are formatted with the user's 12- or 24-hour setting.
            val frame = WallpaperPresentation.render(WallpaperStatus.store.getSnapshot(), place, networkLine(),
                SystemClock.elapsedRealtime()) { DateFormat.getTimeFormat(this@QqqStatusWallpaperService).format(Date(it)) }
            // For a colorHex of "#1A2B3C", dropping the "#" and parsing as hex gives 0x1A2B3C.
            // OR-ing full alpha then makes it 0xFF1A2B3C.
            canvas.drawColor(frame.colorHex.drop(1).toLong(16).toInt() or 0xFF000000.toInt())
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = if (frame.darkText) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
                // Sizes scale with width. On a 1080 px canvas the header is 90 px, other lines are
                // 45 px and the baseline step is 72 px.
                textSize = canvas.width / 14f
            }
            // The header sits at one third of the height. Each line goes 1.6 times the text size
            // below the one before.
            var y = canvas.height / 3f
            canvas.drawText(frame.header, canvas.width / 12f, y, paint)
            paint.textSize = canvas.width / 24f
            frame.lines.forEach { line ->
                y += paint.textSize * 1.6f
                canvas.drawText(line, canvas.width / 12f, y, paint)
            }
            return frame
        }
    }
}
