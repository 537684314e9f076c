package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.alnero.qqq.frontend.android.core.controllers.UiApiException
import com.alnero.qqq.frontend.android.core.model.QPossibleValue
import com.alnero.qqq.frontend.android.core.model.metadata.QComponentType
import com.alnero.qqq.frontend.android.core.model.metadata.QFieldMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.QFrontendStepMetaData
import com.alnero.qqq.frontend.android.core.model.processes.ProcessMetaDataAdjustment
import com.alnero.qqq.frontend.android.core.model.processes.ProcessStepResult
import com.alnero.qqq.frontend.android.core.model.processes.QJobComplete
import com.alnero.qqq.frontend.android.core.model.processes.QJobError
import com.alnero.qqq.frontend.android.core.model.processes.QJobRunning
import java.time.LocalDateTime
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * One run of a process through the repository: its steps, the values its forms edit, the server's
 * answers (completed step, background job, error) and the state the process screens read.
 */
class ProcessViewModel(private val qViewModel: QViewModel, val processName: String)
{
   private val repository get() = qViewModel.qqqRepository
   private var steps: List<QFrontendStepMetaData> = emptyList()
   private var jobUUID: String? = null
   private var pendingAcknowledgment: ProcessAcknowledgment? = null
   private var resetCounter = 0
   private val formFieldNames = mutableSetOf<String>()
   private val clientWork = mutableStateMapOf<String, String>()
   private var requestInFlight by mutableStateOf(false)

   var processUUID by mutableStateOf<String?>(null)
      private set
   var activeStep by mutableStateOf<QFrontendStepMetaData?>(null)
      private set
   val activeStepName: String?
      get() = activeStep?.name
   /** Grows by one for every step shown, so forms start over even when a step repeats. */
   var stepInstanceCounter by mutableIntStateOf(0)
      private set
   val processValues: MutableMap<String, Any?> = mutableStateMapOf()
   /** Widgets' own state, kept for the life of the process. */
   val widgetState: MutableMap<String, Any?> = mutableStateMapOf()
   private val fieldErrorMap = mutableStateMapOf<String, String>()
   val fieldErrors: Map<String, String>
      get() = fieldErrorMap
   private val fieldResetMap = mutableStateMapOf<String, Any?>()
   /** A new token under a field's name when the server changed its value, so its form field reloads it. */
   val fieldResets: Map<String, Any?>
      get() = fieldResetMap
   private val remoteOptionMap = mutableStateMapOf<String, List<QPossibleValue>>()
   val remoteOptions: Map<String, List<QPossibleValue>>
      get() = remoteOptionMap
   private val remoteOptionErrorMap = mutableStateMapOf<String, String>()
   val remoteOptionErrors: Map<String, String>
      get() = remoteOptionErrorMap

   var waitingOnBackend by mutableStateOf(false)
      private set
   var cancelling by mutableStateOf(false)
      private set
   var cancellationFailed by mutableStateOf(false)
      private set
   var noMoreSteps by mutableStateOf(false)
      private set
   /** The last submission got no answer, so whether the server applied it is unknown. */
   var unconfirmedSubmission by mutableStateOf(false)
      private set
   /** Values submitted with an acknowledgment that the server has not yet confirmed. */
   var pendingStepValues by mutableStateOf<Map<String, Any?>?>(null)
      private set
   var topLevelErrorState by mutableStateOf<LoadState<Unit>>(LoadState.Loading)
      private set
   var jobRunningMessage by mutableStateOf("")
      private set
   var currentOfTotalMessage by mutableStateOf("")
      private set
   var jobRunningLastUpdated: LocalDateTime by mutableStateOf(LocalDateTime.now())
      private set

   val clientWorkBlockReason: String?
      get() = clientWork.values.firstOrNull()

   val nextButtonLabel: String
      get() = if(steps.indexOf(activeStep) == steps.lastIndex - 1) "Submit" else "Next"

   /** Starts the process on the server; its first step follows. */
   internal fun start()
   {
      waitingOnBackend = true
      requestInFlight = true
      qViewModel.viewModelScope.launch {
         try
         {
            steps = repository.getProcessMetaData(processName)?.frontendSteps.orEmpty()
            handle(repository.processInit(processName, emptyMap()))
         }
         catch(ce: CancellationException)
         {
            throw ce
         }
         catch(e: Exception)
         {
            qViewModel.logger("process", "$processName could not start: $e")
            waitingOnBackend = false
            topLevelErrorState = LoadState.Error("The process could not be started. Check your connection and try again.")
         }
         finally
         {
            requestInFlight = false
         }
      }
   }

   /** Submits the active step's form values, after checking every field; a retry resends an unconfirmed submission. */
   fun runStep()
   {
      pendingStepValues?.let {
         if(!waitingOnBackend && !cancelling) submit(it, pendingAcknowledgment)
         return
      }
      if(!canSubmit()) return
      val step = activeStep ?: return
      val fields = step.formFields.orEmpty().filter { it.isEditable && !it.isHidden }
      val names = formFieldNames + fields.map { it.name }
      val errors = fields.mapNotNull { field -> validateSemanticField(field, processValues[field.name])?.let { field.name to it } }
      fieldErrorMap.clear()
      fieldErrorMap.putAll(errors)
      if(errors.isNotEmpty()) return
      submit(names.associateWith { name -> fields.firstOrNull { it.name == name }?.let { semanticFieldValue(it, processValues[name]) } ?: processValues[name] }, null)
   }

   /**
    * Submits values from a widget; the submission stays pending until the server's answer matches
    * the acknowledgment. Refused (nothing pending afterwards) while the step cannot take input.
    */
   fun runStep(values: Map<String, Any>, acknowledgment: ProcessAcknowledgment)
   {
      if(!canSubmit() || pendingStepValues != null) return
      submit(values, acknowledgment)
   }

   /** Asks the server how the background job of the active step is doing. */
   fun checkIn()
   {
      val uuid = processUUID ?: return
      val job = jobUUID ?: return
      if(requestInFlight || cancelling) return
      requestInFlight = true
      qViewModel.viewModelScope.launch {
         try
         {
            handle(repository.processJobStatus(processName, uuid, job))
         }
         catch(ce: CancellationException)
         {
            throw ce
         }
         catch(e: Exception)
         {
            qViewModel.logger("process", "job status of $processName failed: $e")
            // the loading screen checks in again a second after each update
            jobRunningLastUpdated = LocalDateTime.now()
         }
         finally
         {
            requestInFlight = false
         }
      }
   }

   /** Cancels the process on the server and, once it confirms, leaves the process screen. */
   fun cancel()
   {
      qViewModel.viewModelScope.launch {
         if(cancelOnServer()) qViewModel.qNavigator.processEnded()
      }
   }

   /** Cancels on the server; false (and cancellationFailed) when the server does not confirm. */
   internal suspend fun cancelOnServer(): Boolean
   {
      val uuid = processUUID ?: return true
      if(cancelling) return false
      cancelling = true
      cancellationFailed = false
      try
      {
         repository.processCancel(processName, uuid)
         jobUUID = null
         waitingOnBackend = false
         pendingStepValues = null
         return true
      }
      catch(ce: CancellationException)
      {
         throw ce
      }
      catch(e: Exception)
      {
         qViewModel.logger("process", "cancel of $processName failed: $e")
         cancellationFailed = true
         return false
      }
      finally
      {
         cancelling = false
      }
   }

   /** The Cancel/Close button: leave the process (the navigator asks first while it still runs). */
   fun requestClose()
   {
      qViewModel.qNavigator.popStack()
   }

   /** Why the active step cannot be submitted here, if it cannot. */
   fun unsupportedReason(): String?
   {
      val components = activeStep?.components.orEmpty()
      components.firstOrNull { it.type == QComponentType.UNKNOWN }?.let { return "This step uses a component this app cannot show." }
      val supported = qViewModel.supportedCustomWidgetTypes
      if(supported.isNotEmpty())
      {
         val blockTypes = components.filter { it.type == QComponentType.WIDGET }.flatMap { blockTypes(it.values) }
         blockTypes.firstOrNull { it != "INPUT_FIELD" && it !in supported }?.let { return "This step uses a $it control this app cannot show." }
      }
      return null
   }

   fun remoteOptionsBlockedReason(field: QFieldMetaData): String? =
      if(field.possibleValueSourceName != null && processUUID == null) "Options for ${field.label} are available once the process has started." else null

   /** Loads the field's possible values from the server for the current form values. */
   fun loadRemoteOptions(field: QFieldMetaData)
   {
      if(remoteOptionsBlockedReason(field) != null) return
      remoteOptionErrorMap.remove(field.name)
      qViewModel.viewModelScope.launch {
         try
         {
            remoteOptionMap[field.name] = repository.processPossibleValues(processName, field.name, nonNull(formValues()), nonNull(processValues))
         }
         catch(ce: CancellationException)
         {
            throw ce
         }
         catch(e: Exception)
         {
            remoteOptionErrorMap[field.name] = "Options for ${field.label} could not be loaded."
         }
      }
   }

   fun registerFormFieldName(name: String)
   {
      formFieldNames.add(name)
   }

   /** A field was edited: its old error no longer applies. */
   fun fieldChanged(name: String)
   {
      fieldErrorMap.remove(name)
   }

   /** Sets (or, with null, clears) a widget's unfinished work, which blocks submitting and leaving. */
   fun setClientWork(key: String, message: String?)
   {
      if(message == null) clientWork.remove(key) else clientWork[key] = message
   }

   /** Why leaving is not possible right now, if it is not. */
   fun navigationBlockReason(): String? =
      clientWorkBlockReason ?: if(requestInFlight) "Wait for the server to answer the current request." else null

   fun navigationWarning(): String? =
      if(pendingStepValues != null) "The last submission has not been confirmed by the server." else null

   private fun canSubmit() =
      !waitingOnBackend && !cancelling && !noMoreSteps && activeStep != null && processUUID != null &&
         clientWorkBlockReason == null && unsupportedReason() == null

   private fun formValues(): Map<String, Any?> = formFieldNames.associateWith { processValues[it] }

   private fun submit(values: Map<String, Any?>, acknowledgment: ProcessAcknowledgment?)
   {
      val step = activeStep ?: return
      val uuid = processUUID ?: return
      if(acknowledgment != null)
      {
         pendingStepValues = values
         pendingAcknowledgment = acknowledgment
      }
      unconfirmedSubmission = false
      waitingOnBackend = true
      requestInFlight = true
      topLevelErrorState = LoadState.Success(Unit)
      qViewModel.viewModelScope.launch {
         try
         {
            val result = repository.processStep(processName, uuid, step.name, nonNull(values), STEP_TIMEOUT_MILLIS)
            if(result == null) unknownResult() else handle(result)
         }
         catch(ce: CancellationException)
         {
            throw ce
         }
         catch(e: UiApiException)
         {
            // the server answered: the step was refused, so nothing stays pending
            waitingOnBackend = false
            pendingStepValues = null
            pendingAcknowledgment = null
            e.body?.fieldErrors?.forEach { fieldErrorMap[it.field] = it.message }
            topLevelErrorState = LoadState.Error(e.body?.message ?: "The server refused this step.")
         }
         catch(e: Exception)
         {
            qViewModel.logger("process", "step ${step.name} of $processName got no answer: $e")
            unknownResult()
         }
         finally
         {
            requestInFlight = false
         }
      }
   }

   private fun unknownResult()
   {
      waitingOnBackend = false
      unconfirmedSubmission = true
      // without an acknowledgment there is nothing to retry against
      if(pendingAcknowledgment == null) pendingStepValues = null
      topLevelErrorState = LoadState.Error("The server did not answer. Whether this step was saved is unknown.")
   }

   private fun handle(result: ProcessStepResult)
   {
      processUUID = result.processUUID
      when(result)
      {
         is QJobRunning ->
         {
            jobUUID = result.jobUUID
            waitingOnBackend = true
            jobRunningMessage = result.message ?: "Working…"
            currentOfTotalMessage = if(result.current != null && result.total != null) "${result.current} of ${result.total}" else ""
            jobRunningLastUpdated = LocalDateTime.now()
         }
         is QJobError ->
         {
            endJob()
            pendingStepValues = null
            pendingAcknowledgment = null
            topLevelErrorState = LoadState.Error(result.userFacingError ?: result.error)
         }
         is QJobComplete ->
         {
            endJob()
            pendingAcknowledgment?.let { if(!it.matches(result.values)) qViewModel.logger("process", "$processName did not confirm the submission") }
            pendingStepValues = null
            pendingAcknowledgment = null
            adjust(result.processMetaDataAdjustment)
            for((name, value) in result.values)
            {
               if(name in formFieldNames && processValues[name] != value) fieldResetMap[name] = ++resetCounter
            }
            processValues.putAll(result.values)
            topLevelErrorState = LoadState.Success(Unit)
            val next = steps.firstOrNull { it.name == result.nextStep }
            if(next != null)
            {
               activeStep = next
               stepInstanceCounter++
               formFieldNames.clear()
               fieldErrorMap.clear()
               remoteOptionMap.clear()
               remoteOptionErrorMap.clear()
            }
            // the last step ends the run unless it takes input, like a scan step the server keeps the run on
            noMoreSteps = next == null || (steps.last() == next && !takesInput(next))
         }
      }
   }

   private fun endJob()
   {
      jobUUID = null
      waitingOnBackend = false
      jobRunningMessage = ""
      currentOfTotalMessage = ""
   }

   private fun adjust(adjustment: ProcessMetaDataAdjustment?)
   {
      adjustment ?: return
      adjustment.updatedFrontendStepList?.let { steps = it }
      val fields = adjustment.updatedFields ?: return
      fun List<QFieldMetaData>?.updated() = this?.map { fields[it.name] ?: it }
      steps = steps.map { it.copy(formFields = it.formFields.updated(), viewFields = it.viewFields.updated()) }
      activeStep = activeStep?.let { active -> steps.firstOrNull { it.name == active.name } }
   }

   /** Editable fields or a widget (every widget this app shows takes input). */
   private fun takesInput(step: QFrontendStepMetaData) =
      step.formFields.orEmpty().any { it.isEditable && !it.isHidden } || step.components.orEmpty().any { it.type == QComponentType.WIDGET }

   private fun blockTypes(value: Any?): List<String> = when(value)
   {
      is Map<*, *> -> listOfNotNull(value["blockType"] as? String) + value.values.flatMap { blockTypes(it) }
      is List<*> -> value.flatMap { blockTypes(it) }
      else -> emptyList()
   }

   private fun nonNull(values: Map<String, Any?>): Map<String, Any> =
      values.entries.mapNotNull { (name, value) -> value?.let { name to it } }.toMap()

   private companion object
   {
      const val STEP_TIMEOUT_MILLIS = 3000
   }
}
