/*
 * Pairs a status, UNAVAILABLE by default, with an optional location fix.
 */
package io.callador.mobile.scanner

data class LocationReport(
    val status: String = "UNAVAILABLE",
    val fix: LocationFix? = null,
)
