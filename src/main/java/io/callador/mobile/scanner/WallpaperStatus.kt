package io.callador.mobile.scanner

import android.os.SystemClock

/** Process-wide wallpaper snapshot store, held in process memory only. */
internal object WallpaperStatus {
    /**
     * elapsedRealtime is monotonic; currentTimeMillis can jump when the clock is set.
     */
    val store = WallpaperStatusStore(
        elapsed = { SystemClock.elapsedRealtime() },
        wall = { System.currentTimeMillis() },
    )
}
