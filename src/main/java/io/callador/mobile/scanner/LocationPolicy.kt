/*
 * Maps location settings, permission, provider and session state to a user-facing status line, and
 * decides when to ask for Android location permission.
 */
package io.callador.mobile.scanner

object LocationPolicy {
    // A missing preference means location reporting is on.
    fun enabled(saved: Boolean?): Boolean = saved ?: true

    fun status(
        enabled: Boolean,
        permitted: Boolean,
        providersEnabled: Boolean,
        active: Boolean,
        report: String,
    ): String = when {
        // The first failing check wins, so reporting that is both off and unpermitted reads only
        // as off.
        !enabled -> "Location reporting is off"
        !permitted -> "Location reporting is on; Android location permission is not granted"
        !providersEnabled -> "Location reporting is on; device location providers are off"
        !active -> "Location reporting is on; waiting for an approved signed-in foreground session"
        report == "AVAILABLE" -> "Location reporting is on; foreground location is available"
        else -> "Location reporting is on; waiting for a foreground location fix"
    }

    /**
     * A prior request, an inactive session or disabled reporting each suppresses asking.
     */
    fun shouldRequestPermission(
        active: Boolean,
        enabled: Boolean,
        permitted: Boolean,
        previouslyRequested: Boolean,
    ): Boolean = active && enabled && !permitted && !previouslyRequested
}
