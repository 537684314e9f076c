/*
 * Lists the kinds of value a field holds, decoded through QFieldTypeSerializer.
 */
package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

@Serializable(with = QFieldTypeSerializer::class)
enum class QFieldType {
    UNKNOWN, STRING, TEXT, HTML, PASSWORD, INTEGER, LONG, DECIMAL, BOOLEAN, DATE, TIME, DATE_TIME
}
