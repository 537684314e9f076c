package io.callador.mobile.scanner

/**
 * Managed configuration rules.
 * Pure and platform-free: the RestrictionsManager plumbing stays a thin
 * shell around it.
 */
object ManagedConfiguration {
    // A URL longer than this is rejected before it is parsed.
    private const val MAX_URL = 2_048

    /**
     * Null or blank inputs are treated as absent, not rejected. A value that fails parsing becomes
     * null and its key is added to rejectedKeys.
     */
    fun parse(serverUrl: String?, orientation: String?): ManagedValues {
        val rejected = mutableListOf<String>()
        val server = serverUrl
            ?.takeIf { it.isNotBlank() }
            ?.let { candidate ->
                try {
                    // Any exception from this check or from normalization lands in the catch
                    // below.
                    if (candidate.length > MAX_URL) {
                        throw IllegalArgumentException("URL too long")
                    }
                    normalizeServerUrl(candidate, false)
                } catch (_: Exception) {
                    rejected.add(MANAGED_SERVER_URL)
                    null
                }
            }
        val parsedOrientation = orientation
            ?.takeIf { it.isNotBlank() }
            ?.let { candidate ->
                OrientationPolicy.entries.firstOrNull { it.name == candidate }
                    ?: run {
                        rejected.add(MANAGED_ORIENTATION)
                        null
                    }
            }
        return ManagedValues(server, parsedOrientation, rejected)
    }

    /**
     * Without a managed value nothing is suggested, even when a saved server exists.
     */
    fun serverAction(savedServer: String?, managedServer: String?): ManagedServerAction = when {
        managedServer == null -> ManagedServerAction.NONE
        savedServer == null -> ManagedServerAction.PREFILL
        // Plain string equality, so both sides are compared as given.
        savedServer == managedServer -> ManagedServerAction.NONE
        else -> ManagedServerAction.OFFER_CHANGE
    }

    fun orientationToApply(
        managed: OrientationPolicy?,
        lastApplied: String?,
    ): OrientationPolicy? {
        // No managed value, or this value was already applied: a later
        // user choice is not overwritten.
        return if (managed == null || managed.name == lastApplied) null else managed
    }
}
