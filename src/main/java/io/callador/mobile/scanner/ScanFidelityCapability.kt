/*
 * Decides whether a server offers scan fidelity. It needs exactly one extension named
 * mobile-scanners, at the expected path prefix, with a strict major.minor.patch version in major 1
 * and minor 5 or later.
 */
package io.callador.mobile.scanner

import com.alnero.qqq.frontend.android.core.controllers.UiApiVersion

object ScanFidelityCapability {
    private val VERSION = Regex("(0|[1-9][0-9]*)\\.(0|[1-9][0-9]*)\\.(0|[1-9][0-9]*)")

    fun supports(version: UiApiVersion?): Boolean {
        val matching = version?.extensions?.filter { it.name == "mobile-scanners" } ?: return false
        if (matching.size != 1) return false
        val extension = matching.single()
        if (extension.pathPrefix != "/qbit/mobile-scanners") return false
        val match = VERSION.matchEntire(extension.version) ?: return false
        val (major, minor, patch) = match.destructured
        // Example: 1.5.0 and 1.12.3 pass. 1.4.9, 2.0.0 and 1.05.0 fail; the last fails because
        // leading zeros don't match the pattern.
        return major == "1" && (minor.toIntOrNull() ?: return false) >= 5 &&
            patch.toIntOrNull() != null
    }

    fun available(server: String, discoveredServer: String, version: UiApiVersion?): Boolean =
        server == discoveredServer && supports(version)
}
