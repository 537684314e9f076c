/*
 * Holds optional validation rules for a field, decoded with kotlinx.serialization; every property
 * defaults to null, so keys missing from the input decode without error.
 */
package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

/**
 * The bounds minValue and maxValue are kept as strings, so whoever reads them decides what type
 * they compare as.
 */
@Serializable
data class FieldValidation(
    val required: Boolean? = null,
    val maxLength: Int? = null,
    val tooLongBehavior: String? = null,
    val minValue: String? = null,
    val maxValue: String? = null,
    val minInclusive: Boolean? = null,
    val maxInclusive: Boolean? = null,
    val pattern: String? = null,
    val patternMessage: String? = null
)
