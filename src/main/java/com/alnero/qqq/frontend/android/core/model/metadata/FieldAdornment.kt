/*
 * Pairs an adornment type with its settings map, whose values of any type go through
 * AnyValueSerializer.
 */
package com.alnero.qqq.frontend.android.core.model.metadata

import com.alnero.qqq.frontend.android.core.model.AnyValueSerializer
import kotlinx.serialization.Serializable

@Serializable
data class FieldAdornment(
   val type: AdornmentType,

   val values: Map<String, @Serializable(with = AnyValueSerializer::class) Any?>? = mapOf()
)
