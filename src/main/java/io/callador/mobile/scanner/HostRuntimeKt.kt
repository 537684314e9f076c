/*
 * Helpers that screen a logo URL before it is fetched and choose black or white text for a brand
 * colour by comparing contrast ratios.
 */
@file:JvmName("HostRuntimeKt")

package io.callador.mobile.scanner

import java.net.URI
import kotlin.math.pow

/**
 * Parse errors become false. Only https URLs of at most 2048 characters with a host, no user info
 * and no fragment pass.
 */
internal fun isSafeLogoUrl(value: String): Boolean = runCatching {
    val uri = URI(value)
    value.length <= 2048 &&
        uri.scheme == "https" &&
        uri.host != null &&
        uri.userInfo == null &&
        uri.fragment == null
}.getOrDefault(false)

/**
 * Expects "#RRGGBB"; offsets 1, 3 and 5 skip the leading character.
 */
internal fun useBlackOnPrimary(hex: String): Boolean {
    fun channel(offset: Int): Double {
        val value = hex.substring(offset, offset + 2).toInt(16) / 255.0
        return if (value <= 0.04045) value / 12.92 else ((value + 0.055) / 1.055).pow(2.4)
    }
    val luminance = 0.2126 * channel(1) + 0.7152 * channel(3) + 0.0722 * channel(5) + 0.05
    // Luminance already includes +0.05, so this compares contrast with black against contrast with
    // white. For "#FFFFFF", 21 ≥ 1, so black is chosen.
    return luminance / 0.05 >= 1.05 / luminance
}
