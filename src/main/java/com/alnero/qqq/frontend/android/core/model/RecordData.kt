/*
 * Holds a record's raw and display field maps, reading single fields back as strings.
 */
package com.alnero.qqq.frontend.android.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

@Serializable
data class RecordData(
    val tableName: String? = null,
    val recordLabel: String? = null,
    val values: Map<String, JsonElement> = emptyMap(),
    val displayValues: Map<String, JsonElement> = emptyMap(),
) {
    /**
     * Null when the key is missing, not a primitive, or JSON null.
     */
    fun id(primaryKey: String): String? = (values[primaryKey] as? JsonPrimitive)?.contentOrNull

    fun display(field: String): String {
        // A display entry that is present, even JSON null, wins over the raw value.
        val raw = displayValues[field] ?: values[field]
        return (raw as? JsonPrimitive)?.contentOrNull ?: ""
    }
}
