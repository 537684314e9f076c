/*
 * Builds a SessionScreen snapshot from the view model's session, navigation and process state, and
 * draws a banner while the screen is watched or paused. sessionScreen reads the active step once,
 * then derives sensitivity from field types and a recursive scan of component and process values,
 * and readiness from layout and load state.
 */
package io.callador.mobile.scanner

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alnero.qqq.frontend.android.core.model.metadata.QFieldType
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.LoadState
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

internal fun sessionScreen(
   model: QViewModel,
   foreground: Boolean,
   focused: Boolean,
   approved: Boolean,
   laidOut: Boolean,
): SessionScreen {
   val processViewModel = model.activeProcessViewModel
   val step = processViewModel?.activeStep
   // Hidden fields are ignored; with no step both lists are empty, so this is false.
   val visiblePasswordField =
      (step?.formFields.orEmpty() + step?.viewFields.orEmpty())
         .any { !it.isHidden && it.type == QFieldType.PASSWORD }

   // A screen is sensitive when a visible field, a component or the process values hold a password widget
   val sensitive = visiblePasswordField || step?.components?.any { containsPasswordWidget(it.values) } == true || containsPasswordWidget(processViewModel?.processValues)
   // Readiness fails while a process exists between steps (no step and noMoreSteps false). The
   // title falls back from step label to the last title-stack entry to "Apps", cut to 200
   // characters.
   return SessionScreen(
      foreground,
      model.isAuthenticated
         && !model.isLogoutRequested
         && model.sessionUUID.isNotBlank(),
      focused,
      approved,
      sensitive,
      laidOut
         && model.qInstanceLoadState is LoadState.Success
         && (processViewModel == null || step != null || processViewModel.noMoreSteps),
      false,
      model.qNavigator.navigationRevision,
      processViewModel?.stepInstanceCounter ?: 0,
      model.qNavigator.currentAppName,
      processViewModel?.processName,
      processViewModel?.processUUID,
      processViewModel?.activeStepName?.takeIf { it.isNotEmpty() },
      (step?.label ?: model.qNavigator.titleStack.lastOrNull() ?: "Apps").take(200),
   )
}

/**
 * Walks maps and lists depth-first; a map matches when its fieldMetaData map has type equal to the
 * string "PASSWORD". For example, {"a": [{"fieldMetaData": {"type": "PASSWORD"}}]} yields true,
 * while null or scalars yield false.
 */
private fun containsPasswordWidget(value: Any?): Boolean = when (value) {
   is Map<*, *> -> (value["fieldMetaData"] as? Map<*, *>)?.get("type")?.equals("PASSWORD") == true || value.values.any(::containsPasswordWidget)
   is List<*> -> value.any(::containsPasswordWidget)
   else -> false
}

@Composable
internal fun ScreenViewingIndicator(controller: MobileSessionController) {
   // Nothing is drawn unless one flag is set; when paused, the paused text wins.
   if (!controller.viewing && !controller.operatorPaused) return
   Surface(color = MaterialTheme.colorScheme.secondaryContainer) {
      Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
         Text(
            if (controller.operatorPaused) "Screen viewing paused" else "Screen being viewed by an administrator",
            modifier = Modifier.weight(1f),
         )
      }
   }
}
