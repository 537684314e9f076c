/*
 * Renders one form input for a process widget block. It first resolves the field from the block's
 * values, shows an error line if this client cannot render it, and shows nothing if it is hidden.
 * Local text state is copied into the shared params.values map on every edit. A one-time effect
 * seeds that map with the initial value, registers the field with the active process view model
 * and can request focus. Submitting validates the current text and, only when it passes, hands a
 * single-entry map to the action callback.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.widgets.blocks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

import com.alnero.qqq.frontend.android.core.model.metadata.QFieldType
import com.alnero.qqq.frontend.android.mobileapp.ui.utils.Colors
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.SemanticProcess
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.semanticFieldHint
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.semanticInitialValue
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.validateSemanticField

@Composable
fun InputFieldWidgetBlock(
   params: WidgetBlockParameters,
   modifier: Modifier = Modifier,
   disableControls: Boolean = false
)
{
   val widgetBlock = params.widgetBlock
   val field = SemanticProcess.inputField(widgetBlock.values)
   // Hidden fields skip the support check, so a hidden unsupported field reaches the silent return
   // below instead of the error text.
   if(field == null || (!field.isHidden && !SemanticProcess.supportedWidgetInput(field))) {
      Text("This field requires an input control unavailable in this client.", color = Colors.ERROR)
      return
   }
   if(field.isHidden) {
      return
   }
   // Keyed on field.name, so a different field resets both the text and the message; a null
   // initial value becomes an empty string.
   var currentValue by remember(field.name) { mutableStateOf(semanticInitialValue(field, params.values)?.toString() ?: "") }
   var validationMessage by remember(field.name) { mutableStateOf<String?>(null) }
   val enabled = field.isEditable && !disableControls
   // Only a Boolean true turns this on; any other value, including a missing key, leaves it off.
   val submitOnEnter = widgetBlock.values["submitOnEnter"] == true
   val focusRequester = remember { FocusRequester() }
   // The validation result is always stored, so a passing value clears an earlier error; the
   // callback is skipped when it is null.
   fun submit()
   {
      if(!enabled) return
      validationMessage = validateSemanticField(field, currentValue)
      if(validationMessage == null) params.actionCallback?.invoke(mapOf(field.name to currentValue))
   }

   // Runs once per field name after composition. Seeding only when the key is missing keeps any
   // value already in params.values. Non-editable fields are neither seeded nor registered.
   LaunchedEffect(field.name) {
      if(field.isEditable) {
         if(!params.values.containsKey(field.name))
            params.values[field.name] = semanticInitialValue(field, params.values)
         params.qViewModel?.activeProcessViewModel?.registerFormFieldName(field.name)
         if(widgetBlock.values["autoFocus"] == true) focusRequester.requestFocus()
      }
   }

   Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      // With submitOnEnter, a trailing newline from a soft keyboard is stripped before storing,
      // e.g. "abc\n" stores "abc" and then submits.
      TextField(
         value = currentValue,
         onValueChange = {
            val submitRequested = submitOnEnter && it.endsWith('\n')
            currentValue = if(submitRequested) it.dropLast(1) else it
            params.values[field.name] = currentValue
            if(submitRequested) submit()
         },
         modifier = Modifier.fillMaxWidth().focusRequester(focusRequester).onPreviewKeyEvent {
            // Consumes both key down and key up for Enter, so no newline reaches the field, but
            // submits only on key up so it fires once.
            if(!submitOnEnter || it.key != Key.Enter) return@onPreviewKeyEvent false
            if(it.type == KeyEventType.KeyUp) submit()
            true
         },
         enabled = enabled,
         label = { Text(field.label) },
         isError = validationMessage != null,
         visualTransformation = if(field.type == QFieldType.PASSWORD) PasswordVisualTransformation() else VisualTransformation.None,
         keyboardOptions = KeyboardOptions(imeAction = if(submitOnEnter) ImeAction.Done else ImeAction.Default),
         keyboardActions = KeyboardActions(onDone = { if(submitOnEnter) submit() }),
         singleLine = true
      )
      // The error shows above the hint, and the hint appears only when semanticFieldHint returns
      // non-null.
      validationMessage?.let { Text(it, color = Colors.ERROR) }
      semanticFieldHint(field)?.let { Text(it) }
   }
}
