/*
 * Result of classifyAimReadback: the read-back matched the AIM value, the original value, or
 * neither.
 */
package io.callador.mobile.scanner

enum class AimReadback { CONFIRMED, UNCHANGED, INDETERMINATE }
