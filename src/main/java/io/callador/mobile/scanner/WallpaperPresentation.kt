package io.callador.mobile.scanner

/**
 * The wallpaper's text and colour decisions, kept apart from the service so
 * that they depend only on [WallpaperSnapshot] and the values passed in.
 */
internal object WallpaperPresentation {

    /** A background session nobody has confirmed for this long is presented
     *  as unverified rather than as signed in. */
    const val STALE_AFTER_MILLIS = 15 * 60_000L

    /**
     * The boundary is inclusive, so exactly 15 minutes (900000 ms) after confirmation already
     * counts as stale.
     */
    fun isStale(snapshot: WallpaperSnapshot, nowElapsed: Long): Boolean =
        snapshot.state == WallpaperSessionState.SIGNED_IN &&
            !snapshot.foreground &&
            nowElapsed - snapshot.signInElapsedMs >= STALE_AFTER_MILLIS

    /** How long until a signed-in background session starts to read as
     *  stale — null when it is not signed in, is in the foreground, or is
     *  already stale. */
    fun millisUntilStale(snapshot: WallpaperSnapshot, nowElapsed: Long): Long? {
        if (snapshot.state != WallpaperSessionState.SIGNED_IN) return null
        if (snapshot.foreground) return null
        // Checked first so the result below is always positive. For example, a session confirmed
        // 10 minutes ago gives 900000 − 600000 = 300000 ms.
        if (isStale(snapshot, nowElapsed)) return null
        return STALE_AFTER_MILLIS - (nowElapsed - snapshot.signInElapsedMs)
    }

    /** The reported address list as one line. */
    fun networkLine(known: Boolean, addresses: String?): String = when {
        !known -> "IP: unknown"
        addresses == null -> "IP: no network address"
        else -> "IP: $addresses"
    }

    fun render(
        snapshot: WallpaperSnapshot,
        context: WallpaperContext,
        networkLine: String,
        nowElapsed: Long,
        formatTime: (Long) -> String,
    ): WallpaperFrame {
        // Computed before the context check so locked and preview frames use the same text colour
        // as home.
        val darkText = useBlackOnPrimary(snapshot.brandColor)
        if (context != WallpaperContext.HOME) {
            return WallpaperFrame(snapshot.brandName, emptyList(), snapshot.brandColor, darkText)
        }
        val lines = buildList {
            when (snapshot.state) {
                WallpaperSessionState.UNKNOWN -> add("Session: not available")
                WallpaperSessionState.SIGNED_OUT -> add("Signed out")
                WallpaperSessionState.SIGNED_IN -> when {
                    // A stale session drops the name and server lines and shows only the last
                    // wall-clock confirmation.
                    isStale(snapshot, nowElapsed) -> {
                        add("Session unverified")
                        add("Last confirmed ${formatTime(snapshot.signInWallMs)}")
                    }
                    else -> {
                        add(snapshot.displayName?.let { "Signed in: $it" } ?: "Signed in")
                        if (!snapshot.foreground) {
                            add("Last confirmed ${formatTime(snapshot.signInWallMs)} (app in background)")
                        }
                        snapshot.serverHost?.let { add("Server: $it") }
                    }
                }
            }
            // Added in every session state, so even an unknown or signed-out session shows the
            // address line.
            add(networkLine)
        }
        return WallpaperFrame(snapshot.brandName, lines, snapshot.brandColor, darkText)
    }
}
