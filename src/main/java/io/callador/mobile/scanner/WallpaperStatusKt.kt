@file:JvmName("WallpaperStatusKt")

package io.callador.mobile.scanner

/**
 * One display string for an address list: the sanitized interface name plus up to two
 * usable host addresses, IPv4 first.
 *
 * Link-local (`fe80`), loopback (`::1` / `127.x`), and the IPv6 zone-id suffix are dropped.
 * Returns null when no usable address remains.
 */
fun formatNetworkAddresses(interfaceName: String?, addresses: List<String>): String? {
    // Zone ids are stripped before distinct(), so "fe80::1%wlan0" and "fe80::1" count as one
    // address.
    val usable = addresses
        .map { it.substringBefore('%') } // drop IPv6 zone id
        .filter {
            it.isNotBlank() &&
                !it.startsWith("fe80", ignoreCase = true) &&
                it != "::1" &&
                !it.startsWith("127.") // loopback
        }
        .distinct()
    if (usable.isEmpty()) return null
    // IPv4 before IPv6.
    val ordered = usable.sortedBy { it.contains(':') }.take(2)

    // Keep only letters, digits, '.', '_' and '-', bound the length, and treat a blank
    // result as "no name".
    val cleaned = interfaceName
        ?.filter { it.isLetterOrDigit() || it == '.' || it == '_' || it == '-' }
        ?.take(16)
        ?.ifEmpty { null }

    // With no usable name the result is just the addresses, with no leading space.
    val name = cleaned?.let { "$it " }.orEmpty()
    return name + ordered.joinToString(", ")
}
