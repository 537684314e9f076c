/*
 * Serializable error payload whose fields all have defaults, so JSON missing any key still
 * decodes.
 */
package com.alnero.qqq.frontend.android.core.controllers

import kotlinx.serialization.Serializable

@Serializable
data class UiApiErrorBody(
    val message: String? = null,
    val code: String? = null,
    val fieldErrors: List<UiApiFieldError> = emptyList(),
    val traceId: String? = null,
)
