package com.alnero.qqq.frontend.android.core.model.processes

import kotlinx.serialization.Serializable

/**
 * A step still running as a background job: poll its status with jobUUID. Progress, where the job
 * reports it, is a message and current of total.
 */
@Serializable
data class QJobRunning(
   override val processUUID: String,
   val jobUUID: String,
   val message: String? = null,
   val current: Int? = null,
   val total: Int? = null,
) : ProcessStepResult()
