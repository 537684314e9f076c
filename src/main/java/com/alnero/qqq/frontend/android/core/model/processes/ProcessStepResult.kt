/*
 * Sealed base for step results, each exposing a process UUID and (de)serialized through a custom
 * serializer.
 */
package com.alnero.qqq.frontend.android.core.model.processes

import kotlinx.serialization.Serializable

@Serializable(with = ProcessStepResultSerializer::class)
sealed class ProcessStepResult {
    abstract val processUUID: String
}
