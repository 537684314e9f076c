package com.alnero.qqq.frontend.android.core.model.processes

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

/**
 * Chooses the result by its content: an "error" is a QJobError, a "jobUUID" a job still running,
 * anything else a completed step.
 */
object ProcessStepResultSerializer : JsonContentPolymorphicSerializer<ProcessStepResult>(ProcessStepResult::class) {
   override fun selectDeserializer(element: JsonElement): KSerializer<out ProcessStepResult> {
      val json = element.jsonObject
      return when {
         "error" in json -> QJobError.serializer()
         "jobUUID" in json -> QJobRunning.serializer()
         else -> QJobComplete.serializer()
      }
   }
}
