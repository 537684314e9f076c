/*
 * Result of a failed process step, with the error and an optional message meant for users.
 */
package com.alnero.qqq.frontend.android.core.model.processes

import kotlinx.serialization.Serializable

@Serializable
data class QJobError(
   override val processUUID: String,
   val error: String,
   val userFacingError: String? = null,
) : ProcessStepResult()
