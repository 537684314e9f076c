package io.callador.mobile.scanner

/**
 * All-default values mean no managed configuration and nothing rejected.
 */
data class ManagedValues(
    val serverUrl: String? = null,
    val orientation: OrientationPolicy? = null,
    val rejectedKeys: List<String> = emptyList(),
)
