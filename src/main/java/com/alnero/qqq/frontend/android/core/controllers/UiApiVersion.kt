/*
 * Serializable version record: apiVersion is required; missing features, extensions or
 * clientChannels decode as empty lists.
 */
package com.alnero.qqq.frontend.android.core.controllers

import kotlinx.serialization.Serializable

@Serializable
data class UiApiVersion(
    val apiVersion: String,
    val features: List<String> = emptyList(),
    val extensions: List<UiApiExtension> = emptyList(),
    val clientChannels: List<String> = emptyList(),
)
