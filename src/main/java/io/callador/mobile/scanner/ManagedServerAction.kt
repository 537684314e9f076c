package io.callador.mobile.scanner

enum class ManagedServerAction {
    /**
     * Either there is no managed value or it already matches the saved server.
     */
    NONE,

    // No saved connection: pre-fill the managed server.
    PREFILL,

    // A different saved connection: offer, never overwrite silently.
    OFFER_CHANGE,
}
