package io.callador.mobile.scanner

/**
 * The input to the wallpaper: the session state, who is signed in, the
 * server host, the brand name and colour, whether the app is in the
 * foreground, and when the session was last confirmed, both as elapsed
 * time ([signInElapsedMs]) and as wall-clock time ([signInWallMs]).
 */
internal data class WallpaperSnapshot(
    val state: WallpaperSessionState = WallpaperSessionState.UNKNOWN,
    val displayName: String? = null,
    val serverHost: String? = null,
    val brandName: String = HostBrand().displayName,
    val brandColor: String = HostBrand().primaryColor,
    val foreground: Boolean = false,
    val signInElapsedMs: Long = 0L,
    val signInWallMs: Long = 0L,
)
