package io.callador.mobile.scanner

/** Where the wallpaper is being drawn. Only [HOME] gets session and network
 *  lines from [WallpaperPresentation.render]; the others show just the
 *  brand name and colour. */
internal enum class WallpaperContext { PREVIEW, LOCKED, HOME }
