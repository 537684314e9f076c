package io.callador.mobile.scanner

import android.app.Activity
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * Preselects this app's wallpaper service in the system chooser; the user still confirms it there.
 */
fun wallpaperChooserIntent(context: Context): Intent =
    Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
        ComponentName(context, QqqStatusWallpaperService::class.java)
    )

/**
 * Returns false instead of throwing when no chooser exists or the launch is refused.
 */
fun openWallpaperChooser(activity: Activity): Boolean =
    try { activity.startActivity(wallpaperChooserIntent(activity)); true } catch (_: ActivityNotFoundException) { false }
    catch (_: SecurityException) { false }

@Composable
fun WallpaperSetting(activity: Activity) {
    // Tracks only the latest tap, so a later successful launch clears the message.
    var unavailable by remember { mutableStateOf(false) }
    TextButton(onClick = { unavailable = !openWallpaperChooser(activity) }) { Text("Live wallpaper") }
    Text("Optional live wallpaper: company name only on the lock screen; your name and this device's IP on the unlocked home screen. You confirm it in Android.", style = MaterialTheme.typography.bodySmall)
    if (unavailable) Text("This device has no live wallpaper chooser.")
}
