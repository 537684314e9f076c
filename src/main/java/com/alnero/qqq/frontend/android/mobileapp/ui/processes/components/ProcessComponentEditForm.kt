/*
 * Renders the fields of a process step component either as an editable form or as a read-only
 * summary, with both listing fields from SemanticProcess.fields for the active step. The edit form
 * keeps a Compose state per field, seeded from the view model's processValues. It copies that
 * state back into processValues on first launch when no entry exists. Every user change goes
 * through setStateValue, so the local state, processValues and fieldChanged stay in step. Each
 * field gets one of three editors: a dropdown when options exist or must be loaded remotely, a
 * checkbox for booleans, or a text field. A reset published in fieldResets pulls the stored value
 * back into the local state.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.processes.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.alnero.qqq.frontend.android.core.model.metadata.QFieldMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.QFieldType
import com.alnero.qqq.frontend.android.core.model.metadata.QFrontendComponent
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ProcessViewModel
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.SemanticProcess
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.semanticFieldHint
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.semanticInitialValue

/**
 * Editable form for a process step component; the fields come from SemanticProcess.fields.
 */
@Composable
fun ProcessComponentEditForm(processViewModel: ProcessViewModel, component: QFrontendComponent)
{
   val focusManager = LocalFocusManager.current
   val keyboardController = LocalSoftwareKeyboardController.current

   Column(modifier = Modifier)
   {
      (component.values["sectionLabel"] as? String)?.let { Text(it) }

      for(field in SemanticProcess.fields(processViewModel.activeStep, component))
      {
         // The state is keyed by stepInstanceCounter and the field name, so it survives
         // recomposition but is rebuilt from semanticInitialValue when a new step instance starts.
         val state: MutableState<Any?> = remember(processViewModel.stepInstanceCounter, field.name) { mutableStateOf(semanticInitialValue(field, processViewModel.processValues)) }
         // Editing is off when the field is not editable, while a backend call or cancel is in
         // progress, or whenever unsupportedReason returns a reason.
         val editAllowed = field.isEditable && !processViewModel.waitingOnBackend && !processViewModel.cancelling && processViewModel.unsupportedReason() == null
         val fieldError = processViewModel.fieldErrors[field.name]
         // Remote loading is needed only when a source name exists and no inline values are given;
         // a field with a two-entry inline list uses those entries and loads nothing.
         val needsRemoteOptions = field.possibleValueSourceName != null && field.inlinePossibleValueSource.isNullOrEmpty()
         val remoteBlocked = processViewModel.remoteOptionsBlockedReason(field)
         val reset = processViewModel.fieldResets[field.name]
         // Runs once per step instance and field. containsKey is checked rather than the value, so
         // a stored null is kept and never replaced by the initial value.
         LaunchedEffect(processViewModel.stepInstanceCounter, field.name)
         {
            if(!processViewModel.processValues.containsKey(field.name))
            {
               processViewModel.processValues[field.name] = state.value
            }
            if(field.isEditable)
            {
               processViewModel.registerFormFieldName(field.name)
            }
            if(needsRemoteOptions)
            {
               processViewModel.loadRemoteOptions(field)
            }
         }
         // Keyed on the reset object itself, so each new reset value re-runs this; the first run
         // with null leaves the state untouched.
         LaunchedEffect(reset)
         {
            if(reset != null)
            {
               state.value = processViewModel.processValues[field.name]
            }
         }
         Column(modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp))
         {
            // Remote options are empty until loading finishes, but the dropdown is still shown
            // because needsRemoteOptions alone selects it.
            val fixedPossibleValues = if(needsRemoteOptions) processViewModel.remoteOptions[field.name] ?: emptyList() else field.inlinePossibleValueSource ?: listOf()
            if(needsRemoteOptions || fixedPossibleValues.isNotEmpty())
            {
               var expanded by remember { mutableStateOf(false) }
               val dropDownEnabled = editAllowed && remoteBlocked == null
               // Ids are matched by their string form, so a stored String "5" still selects an
               // option whose id is the Int 5.
               val qPossibleValue = fixedPossibleValues.firstOrNull { it.id.toString() == state.value?.toString() }
               val dropdownLabel = qPossibleValue?.label ?: "Choose a value"
               Text(field.label)
               OutlinedButton(onClick = { expanded = true }, enabled = dropDownEnabled) { Text(dropdownLabel) }
               DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false })
               {
                  // The blank item clears the value to null and is offered only when neither
                  // isRequired nor validation.required demands a value.
                  if(!field.isRequired && field.validation?.required != true)
                  {
                     DropdownMenuItem(text = { }, onClick = { setStateValue(processViewModel, field, state, null); expanded = false })
                  }
                  for(value in fixedPossibleValues)
                  {
                     DropdownMenuItem(text = { Text(value.label) }, onClick = { setStateValue(processViewModel, field, state, value.id); expanded = false })
                  }
               }
            }
            else if(field.type == QFieldType.BOOLEAN)
            {
               Row {
                  // Both a Boolean true and the string "true" count as checked; any other value,
                  // null included, shows unchecked.
                  Checkbox(checked = state.value == true || state.value == "true", enabled = editAllowed, onCheckedChange = { setStateValue(processViewModel, field, state, it) })
                  Text(field.label)
               }
            }
            else
            {
               val multi = field.type in setOf(QFieldType.TEXT, QFieldType.HTML)
               // Null shows as an empty field; a non-String value is shown through toString, and
               // the first edit replaces it with a String.
               val inputValue = if(state.value == null) { "" } else { state.value!!.toString() }
               val isError = fieldError != null
               val singleLine = !multi
               val keyboardType = if(field.type == QFieldType.PASSWORD) KeyboardType.Password else KeyboardType.Text
               // TEXT and HTML fields are multi-line and keep the default action so Enter can add
               // a newline; other fields use Done, whose action clears focus and hides the
               // keyboard.
               val imeAction = if(multi) ImeAction.Default else ImeAction.Done
               val keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction)
               val keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus(); keyboardController?.hide() })
               val visualTransformation = if(field.type == QFieldType.PASSWORD) PasswordVisualTransformation() else VisualTransformation.None
               // The asterisk marks a field required by either the field flag or its validation
               // rule.
               val suffix = if(field.isRequired || field.validation?.required == true) " *" else ""
               TextField(value = inputValue,
                  modifier = Modifier.fillMaxWidth(),
                  enabled = editAllowed,
                  readOnly = false,
                  onValueChange = { setStateValue(processViewModel, field, state, it) },
                  label = { Text("${field.label}$suffix") },
                  isError = isError,
                  visualTransformation = visualTransformation,
                  keyboardOptions = keyboardOptions,
                  keyboardActions = keyboardActions,
                  singleLine = singleLine,
                  )
            }

            if(fieldError != null)
            {
               Text(fieldError, color = MaterialTheme.colorScheme.error)
            }
            if(remoteBlocked != null)
            {
               Text(remoteBlocked)
            }
            // A remote option error shows the message and a Retry button that repeats
            // loadRemoteOptions for this field.
            val remoteError = processViewModel.remoteOptionErrors[field.name]
            if(remoteError != null)
            {
               Text(remoteError, color = MaterialTheme.colorScheme.error)
               OutlinedButton(onClick = { processViewModel.loadRemoteOptions(field) }) { Text("Retry") }
            }
            semanticFieldHint(field)?.let { Text(it) }
            for(helpContent in field.helpContents ?: emptyList())
            {
               // Help text falls back in order: contentAsText, then content run through plainText,
               // then summary, then an empty string.
               Text(helpContent.contentAsText ?: helpContent.content?.let(::plainText) ?: helpContent.summary ?: "")
            }
         }
      }
   }

}

/**
 * Read-only view that prints each field as "label: value". An inline option's label is used when
 * its id matches the stored value. Otherwise a non-null password shows a fixed mask, null shows as
 * empty, and anything else uses toString.
 */
@Composable
fun ProcessComponentViewForm(processViewModel: ProcessViewModel, component: QFrontendComponent)
{
   Column()
   {
      for(field in SemanticProcess.fields(processViewModel.activeStep, component))
      {
         val fieldValue = processViewModel.processValues[field.name]
         // For example, a stored value 3 with an inline option whose id is 3 and whose label is
         // "Open" prints "Open" instead of "3".
         var stringValue = field.inlinePossibleValueSource?.firstOrNull { it.id.toString() == fieldValue?.toString() }?.label
            ?: if(field.type == QFieldType.PASSWORD && fieldValue != null) "••••••" else if(fieldValue == null) "" else fieldValue.toString()
         if(field.type == QFieldType.HTML)
         {
            // HTML is shown as plain text.
            stringValue = plainText(stringValue)
         }
         Text("${field.label}: $stringValue", modifier = Modifier.padding(8.dp))
      }
   }
}

/**
 * Sets the local state first and then processValues, and calls fieldChanged last. This order means
 * that when fieldChanged is called, processValues already holds the new value.
 */
private fun setStateValue(processViewModel: ProcessViewModel, field: QFieldMetaData, state: MutableState<Any?>, value: Any?)
{
   state.value = value
   processViewModel.processValues[field.name] = state.value
   processViewModel.fieldChanged(field.name)
}
