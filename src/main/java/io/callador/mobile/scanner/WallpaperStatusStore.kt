/*
 * Keeps one shared wallpaper snapshot and a set of listeners, and reports each real change to
 * them. Every mutator passes a copy-based transform to update, which applies it under the lock and
 * stores the result only if it differs from the current snapshot. Listeners are then called on the
 * caller's thread after the lock is released. Clock functions are injected so sign-in times can be
 * supplied by the caller.
 */
package io.callador.mobile.scanner

/** In-memory store for the shared wallpaper snapshot; changes are guarded by an internal
 *  lock and reported to the registered listeners. */
internal class WallpaperStatusStore(
    private val elapsed: () -> Long,
    private val wall: () -> Long,
) {
    private val lock = Any()
    /**
     * Volatile lets getSnapshot read the latest stored snapshot without taking the lock.
     */
    @Volatile
    private var snapshot = WallpaperSnapshot()
    private val listeners = LinkedHashSet<WallpaperStatusListener>()

    fun getSnapshot(): WallpaperSnapshot = snapshot

    fun addListener(listener: WallpaperStatusListener): Boolean = synchronized(lock) {
        listeners.add(listener)
    }

    fun removeListener(listener: WallpaperStatusListener): Boolean = synchronized(lock) {
        listeners.remove(listener)
    }

    /** Ignored when the name is blank or the colour is not `#RRGGBB`. */
    fun setBrand(name: String, color: String) {
        val cleanName = name.cleanText(80) ?: return
        if (!BRAND_COLOR.matches(color)) return
        // The brand survives sign-in, sign-out and clear, and "#a1b2c3" is stored as "#A1B2C3".
        update { copy(brandName = cleanName, brandColor = color.uppercase()) }
    }

    fun signedIn(displayName: String?, serverHost: String?, foreground: Boolean) {
        update {
            copy(
                state = WallpaperSessionState.SIGNED_IN,
                displayName = displayName.cleanText(MAX_NAME),
                serverHost = serverHost.cleanText(80),
                foreground = foreground,
                signInElapsedMs = elapsed(),
                signInWallMs = wall(),
            )
        }
    }

    fun signedOutIfSignedIn() {
        // Returning this from any other state yields an equal snapshot, so update neither stores
        // it nor notifies.
        update { if (state == WallpaperSessionState.SIGNED_IN) signedOut() else this }
    }

    fun clear() {
        update {
            copy(
                state = WallpaperSessionState.UNKNOWN,
                displayName = null,
                serverHost = null,
                foreground = false,
                signInElapsedMs = 0L,
                signInWallMs = 0L,
            )
        }
    }

    private fun WallpaperSnapshot.signedOut() = copy(
        state = WallpaperSessionState.SIGNED_OUT,
        displayName = null,
        serverHost = null,
        foreground = false,
        signInElapsedMs = 0L,
        signInWallMs = 0L,
    )

    private fun update(change: WallpaperSnapshot.() -> WallpaperSnapshot) {
        val toNotify: List<WallpaperStatusListener>
        synchronized(lock) {
            val next = snapshot.change()
            // An equal snapshot, such as a repeated setBrand with the same values, skips both the
            // store and the notification.
            if (next == snapshot) return
            snapshot = next
            // Copying under the lock lets a listener add or remove listeners while being notified.
            toNotify = listeners.toList()
        }
        // Notify outside the lock.
        toNotify.forEach { it.changed() }
    }

    companion object {
        /** Display name bound. */
        const val MAX_NAME = 40

        private val BRAND_COLOR = Regex("#[0-9a-fA-F]{6}")

        /** Strip control characters, trim, and bound the length.
         *  Returns null when nothing printable remains. */
        fun String?.cleanText(max: Int): String? {
            // " \tAda\n" loses the tab and newline, is trimmed to "Ada", and only then is cut to
            // max.
            val cleaned = this?.filterNot(Character::isISOControl)?.trim()?.take(max)
            return cleaned?.takeIf(String::isNotEmpty)
        }
    }
}
