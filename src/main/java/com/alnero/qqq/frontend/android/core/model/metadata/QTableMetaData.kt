/*
 * Holds a table's metadata for kotlinx serialization, with fields keyed by name.
 */
package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

/**
 * Only name and label are required; the optional lists default to null, not empty.
 */
@Serializable
data class QTableMetaData(
    val name: String,
    val label: String,
    val icon: QIcon? = null,
    val isHidden: Boolean = false,
    val primaryKeyField: String? = null,
    val fields: Map<String, QFieldMetaData> = emptyMap(),
    val sections: List<QRecordSection>? = null,
    val associations: List<QRecordAssociation>? = null,
    val searchFields: List<String>? = null
)
