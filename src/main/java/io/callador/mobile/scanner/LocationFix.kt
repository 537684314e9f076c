package io.callador.mobile.scanner

/** A foreground location fix. */
data class LocationFix(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Double,
    val capturedAt: String,
)
