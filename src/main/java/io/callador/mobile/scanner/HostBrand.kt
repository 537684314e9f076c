package io.callador.mobile.scanner

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

data class HostBrand(
    val displayName: String = "QQQ Mobile Scanners",
    val primaryColor: String = "#1565C0",
    val logoUrl: String? = null
) {
    /** The app's own name, shown where no server has branded it yet (the server picker). */
    val productName: String get() = "QQQ Mobile"

    /**
     * Publishes this brand and the sign-in state to the wallpaper: [versionName] is given only
     * while signed in and approved.
     */
    internal fun onSignInEvent(context: Context, versionName: String?, userFullName: String?, serverHost: String?) =
        ScannerHostBrandSync(this, versionName != null, userFullName, serverHost, context as ScannerActivity).run()

    companion object {
        // Invalid or missing fields fall back to the defaults.
        fun parse(payload: String): HostBrand {
            // Malformed JSON or a non-object root gives all defaults instead of an error.
            val jsonObject = runCatching { Json.parseToJsonElement(payload) as? JsonObject }.getOrNull() ?: return HostBrand()
            // Non-string values, such as numbers, count as missing.
            fun string(key: String): String? = (jsonObject[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

            // Trimming first makes a whitespace-only name fall back.
            val name = string("displayName")?.trim()?.takeIf { value ->
                value.length in 1..80 && value.none { it.isISOControl() || it == '<' || it == '>' }
            }
            // Normalised to uppercase, e.g. "#1565c0" becomes "#1565C0".
            val color = string("primaryColor")?.takeIf { it.matches(Regex("#[0-9a-fA-F]{6}")) }?.uppercase()
            val logo = string("logoUrl")?.takeIf(::isSafeLogoUrl)
            return HostBrand(name ?: HostBrand().displayName, color ?: HostBrand().primaryColor, logo)
        }
    }
}

/** The host's own brand, used until a server's branding is fetched (HostChrome). */
@Composable
internal fun rememberHostBrand(): HostBrand = remember { HostBrand() }
