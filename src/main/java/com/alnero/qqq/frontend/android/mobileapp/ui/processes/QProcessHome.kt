package com.alnero.qqq.frontend.android.mobileapp.ui.processes

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.alnero.qqq.frontend.android.core.model.metadata.QComponentType
import com.alnero.qqq.frontend.android.core.model.metadata.QFrontendComponent
import com.alnero.qqq.frontend.android.core.model.metadata.QInstance
import com.alnero.qqq.frontend.android.core.model.widgets.WidgetBlock
import com.alnero.qqq.frontend.android.mobileapp.ui.LocalNavigationBackAction
import com.alnero.qqq.frontend.android.mobileapp.ui.LocalProcessInputAllowed
import com.alnero.qqq.frontend.android.mobileapp.ui.processes.components.ProcessComponentEditForm
import com.alnero.qqq.frontend.android.mobileapp.ui.processes.components.ProcessComponentHTML
import com.alnero.qqq.frontend.android.mobileapp.ui.processes.components.ProcessComponentHelpText
import com.alnero.qqq.frontend.android.mobileapp.ui.processes.components.ProcessComponentProcessSummaryResults
import com.alnero.qqq.frontend.android.mobileapp.ui.processes.components.ProcessComponentViewForm
import com.alnero.qqq.frontend.android.mobileapp.ui.processes.components.ProcessComponentWidgetState
import com.alnero.qqq.frontend.android.mobileapp.ui.processes.components.UnsupportedProcessComponent
import com.alnero.qqq.frontend.android.mobileapp.ui.utils.Colors
import com.alnero.qqq.frontend.android.mobileapp.ui.widgets.blocks.WidgetBlockParameters
import com.alnero.qqq.frontend.android.mobileapp.ui.widgets.blocks.WidgetBlockView
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.LoadState
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ProcessViewModel
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/*******************************************************************************
 ** The process screen for ProcessRoute: starts the named process through its
 ** ProcessViewModel and shows the active step in the step's format - its label,
 ** each of its components, the loading screen while the backend works, and the
 ** bottom buttons.  Back goes through the navigator, which asks before leaving
 ** a process that still has steps.
 *******************************************************************************/
@Composable
fun QProcessHome(qViewModel: QViewModel, qInstance: QInstance, modifier: Modifier = Modifier, processName: String)
{
   // One start per process name and session; recomposition keeps the same process.
   val processViewModel = remember(processName, qViewModel.sessionUUID) { qViewModel.startProcess(processName) }

   val hostBack = LocalNavigationBackAction.current
   BackHandler { if(hostBack != null) hostBack() else qViewModel.qNavigator.popStack() }

   val step = processViewModel.activeStep
   val format = FrontendStepFormat.of(step?.format)

   // The submit tone plays as a step goes to the backend, in formats that ask for it.
   val playSubmit = rememberProcessSound(ProcessTone.SUBMIT)
   LaunchedEffect(processViewModel.waitingOnBackend)
   {
      if(processViewModel.waitingOnBackend && format.playOnSubmitSound())
      {
         playSubmit()
      }
   }

   val screenModifier = if(format.doesScreenGetPadding()) modifier.fillMaxSize().padding(16.dp) else modifier.fillMaxSize()
   Column(screenModifier.testTag("process.$processName"))
   {
      if(processViewModel.waitingOnBackend)
      {
         ProcessStepLoading(processViewModel)
      }
      else
      {
         ProcessStep(qViewModel, processViewModel, format, qInstance.processes?.get(processName)?.label ?: processName)
      }
   }
}

/**
 * The active step: its label, a top-level error, its components and the standard footer buttons.
 */
@Composable
private fun ColumnScope.ProcessStep(qViewModel: QViewModel, processViewModel: ProcessViewModel, format: FrontendStepFormat, processLabel: String)
{
   val step = processViewModel.activeStep
   if(step != null && format.isStepLabelDisplayed())
   {
      Text(step.label ?: step.name, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(bottom = 8.dp))
   }
   (processViewModel.topLevelErrorState as? LoadState.Error<Unit>)?.message?.let { Text(it, color = Colors.ERROR) }

   Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()))
   {
      if(step == null && processViewModel.topLevelErrorState !is LoadState.Error)
      {
         Text("Starting $processLabel…")
      }
      for(component in step?.components.orEmpty())
      {
         ProcessComponent(qViewModel, processViewModel, component)
      }
   }

   if(format.areStandardFooterButtonsDisplayed())
   {
      ProcessBottomButtons(processViewModel)
   }
}

/**
 * One component of the active step through its renderer.
 */
@Composable
private fun ProcessComponent(qViewModel: QViewModel, processViewModel: ProcessViewModel, component: QFrontendComponent)
{
   when(component.type)
   {
      QComponentType.EDIT_FORM -> ProcessComponentEditForm(processViewModel, component)
      QComponentType.VIEW_FORM -> ProcessComponentViewForm(processViewModel, component)
      QComponentType.HTML -> ProcessComponentHTML(processViewModel, component)
      QComponentType.HELP_TEXT -> ProcessComponentHelpText(processViewModel, component)
      QComponentType.PROCESS_SUMMARY_RESULTS -> ProcessComponentProcessSummaryResults(processViewModel, component)
      QComponentType.WIDGET -> ProcessComponentWidget(qViewModel, processViewModel, component)
      else -> UnsupportedProcessComponent(processViewModel, component)
   }
}

/**
 * A WIDGET component: its header, body and footer blocks, each through the widget block renderer,
 * reading and writing the process values; a block's action puts its values in and runs the step.
 */
@Composable
private fun ProcessComponentWidget(qViewModel: QViewModel, processViewModel: ProcessViewModel, component: QFrontendComponent)
{
   val widgetState = remember(processViewModel.stepInstanceCounter, component) { ProcessComponentWidgetState.of(component) }
   val inputAllowed = LocalProcessInputAllowed.current
   val disabled = processViewModel.waitingOnBackend || processViewModel.cancelling || !inputAllowed()
   val parametersOf = { block: WidgetBlock ->
      WidgetBlockParameters(block, processViewModel.processValues, { values ->
         processViewModel.processValues.putAll(values)
         processViewModel.runStep()
      }, qViewModel)
   }
   Column(Modifier.fillMaxWidth())
   {
      for(warning in widgetState.warningStrings)
      {
         Text(warning, color = Colors.WARNING)
      }
      for(block in widgetState.headerBlockList + widgetState.bodyBlockList + widgetState.footerBlockList)
      {
         WidgetBlockView(parametersOf(block), Modifier.fillMaxWidth(), disabled)
      }
   }
}
