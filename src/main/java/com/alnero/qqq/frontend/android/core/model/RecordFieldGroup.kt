package com.alnero.qqq.frontend.android.core.model

import com.alnero.qqq.frontend.android.core.model.metadata.QFieldMetaData

/**
 * A labelled group of fields.
 */
data class RecordFieldGroup(
    val label: String,
    val fields: List<QFieldMetaData>,
)
