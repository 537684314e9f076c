/*
 * Result of a finished process step, carrying its output values, the next step and any metadata
 * adjustment.
 */
package com.alnero.qqq.frontend.android.core.model.processes

import com.alnero.qqq.frontend.android.core.model.AnyValueSerializer
import kotlinx.serialization.Serializable

/**
 * Map values go through AnyValueSerializer because Any? has no built-in serializer.
 */
@Serializable
data class QJobComplete(
   override val processUUID: String,
   val values: Map<String, @Serializable(with = AnyValueSerializer::class) Any?> = emptyMap(),
   val nextStep: String = "",
   val processMetaDataAdjustment: ProcessMetaDataAdjustment? = null,
): ProcessStepResult()
