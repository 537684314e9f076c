package com.alnero.qqq.frontend.android.core.model.metadata

import com.alnero.qqq.frontend.android.core.model.AnyValueSerializer
import com.alnero.qqq.frontend.android.core.model.QPossibleValue
import kotlinx.serialization.Serializable

/**
 * One field of a table or a process step: only name is required.
 */
@Serializable
data class QFieldMetaData(
    val name: String,
    val label: String = name,
    val type: QFieldType = QFieldType.STRING,
    val isRequired: Boolean = false,
    val isEditable: Boolean = true,
    val isHidden: Boolean = false,
    val isHeavy: Boolean = false,
    @Serializable(with = AnyValueSerializer::class)
    val defaultValue: Any? = null,
    val displayFormat: String? = null,
    val possibleValueSourceName: String? = null,
    val inlinePossibleValueSource: List<QPossibleValue>? = null,
    val helpContents: List<QHelpContent>? = null,
    val validation: FieldValidation? = null,
    val adornments: List<FieldAdornment>? = null,
)
