package io.callador.mobile.scanner

/**
 * The session states the wallpaper can be asked to present.
 */
internal enum class WallpaperSessionState {
    /** No session state is known. */
    UNKNOWN,

    /** The user is signed out. */
    SIGNED_OUT,

    /** The user is signed in. */
    SIGNED_IN,
}
