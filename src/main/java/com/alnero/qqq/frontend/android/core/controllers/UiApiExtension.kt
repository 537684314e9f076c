/*
 * Serializable extension record with a name, version and path prefix, all required.
 */
package com.alnero.qqq.frontend.android.core.controllers

import kotlinx.serialization.Serializable

@Serializable
data class UiApiExtension(
    val name: String,
    val version: String,
    val pathPrefix: String,
)
