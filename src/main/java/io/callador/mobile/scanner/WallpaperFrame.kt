package io.callador.mobile.scanner

/**
 * The rendered wallpaper: a header, the text lines below it, the background
 * colour, and whether the text is drawn dark.
 */
internal data class WallpaperFrame(
    val header: String,
    val lines: List<String>,
    val colorHex: String,
    val darkText: Boolean,
)
