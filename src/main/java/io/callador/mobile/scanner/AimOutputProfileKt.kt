@file:JvmName("AimOutputProfileKt")

package io.callador.mobile.scanner

/**
 * Classifies the read-back value against the original and the AIM-enabled values.
 * A read-back equal to the original is not an effective change.
 */
fun <T : Any> classifyAimReadback(original: T, aim: T, effective: T?): AimReadback =
    when (effective) {
        null -> AimReadback.INDETERMINATE
        // The aim case is checked before the original case, so when aim equals original the result
        // is CONFIRMED, not UNCHANGED.
        aim -> AimReadback.CONFIRMED
        original -> AimReadback.UNCHANGED
        else -> AimReadback.INDETERMINATE
    }
