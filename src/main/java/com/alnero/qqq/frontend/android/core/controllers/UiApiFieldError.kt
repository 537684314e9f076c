/*
 * Serializable error for one field; a missing field or message decodes as an empty string, a
 * missing code as null.
 */
package com.alnero.qqq.frontend.android.core.controllers

import kotlinx.serialization.Serializable

@Serializable
data class UiApiFieldError(
    val field: String = "",
    val message: String = "",
    val code: String? = null,
)
