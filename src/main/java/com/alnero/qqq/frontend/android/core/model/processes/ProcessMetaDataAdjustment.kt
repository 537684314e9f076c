/*
 * Serializable adjustment with an optional replacement list of frontend steps and an optional
 * string-keyed map of field metadata; each defaults to null when absent from the input.
 */
package com.alnero.qqq.frontend.android.core.model.processes

import com.alnero.qqq.frontend.android.core.model.metadata.QFieldMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.QFrontendStepMetaData
import kotlinx.serialization.Serializable

@Serializable
data class ProcessMetaDataAdjustment(
    val updatedFrontendStepList: List<QFrontendStepMetaData>? = null,
    val updatedFields: Map<String, QFieldMetaData>? = null,
)
