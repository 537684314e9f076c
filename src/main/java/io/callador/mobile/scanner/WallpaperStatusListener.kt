package io.callador.mobile.scanner

/**
 * Called with no store lock held, so listeners may call back into the store.
 */
interface WallpaperStatusListener {
    /** Called on the thread that changed the snapshot. */
    fun changed()
}
