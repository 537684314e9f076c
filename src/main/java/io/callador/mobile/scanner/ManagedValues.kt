package io.callador.mobile.scanner

/**
 * All-default values mean no managed configuration and nothing rejected.
 */
data class ManagedValues(
    val serverUrl: String? = null,
    val orientation: OrientationPolicy? = null,
    val rejectedKeys: List<String> = emptyList(),
) {
    /** The servers the picker accepts: only the managed one when there is one, else any (null). */
    val allowedServerUrls: List<String>? get() = serverUrl?.let { listOf(it) }

    /** A managed server fixes the picker's field to it. */
    val serverLocked: Boolean get() = serverUrl != null
}
