/*
 * Serializable widget metadata: required name and type, optional label, and an icon kept as
 * untyped JSON.
 */
package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class QWidgetMetaData(val name: String, val label: String? = null, val icon: JsonElement? = null, val type: String)
