package io.callador.mobile.scanner

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.alnero.qqq.frontend.android.core.controllers.UiApiCompatibility
import com.alnero.qqq.frontend.android.core.controllers.UiApiVersion
import com.alnero.qqq.frontend.android.mobileapp.ui.records.RecordAttachmentUi
import com.alnero.qqq.frontend.android.mobileapp.ui.widgets.blocks.WidgetBlockParameters
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The signed-in content behind the device approval gate, with the screen-viewing indicator above it. */
internal fun ScannerHostAuthenticatedContent(
   api: DeviceApi,
   credentials: DeviceCredentials,
   approved: MutableState<Boolean>,
   controller: MobileSessionController,
): @Composable (QViewModel, @Composable () -> Unit) -> Unit = { model, content ->
   DeviceGate(model, api, credentials, onApproval = { approved.value = it }) {
      Column(Modifier.fillMaxSize()) {
         ScreenViewingIndicator(controller)
         Box(Modifier.weight(1f)) { content() }
      }
   }
}

/** The record screen's attachments: photo capture and the saved photos of that record. */
internal fun ScannerHostRecordAttachments(api: RecordFilesApi): @Composable (QViewModel, String, String, RecordAttachmentUi) -> Unit =
   { host, tableName, recordId, ui -> RecordPhotoCapture(host, RecordPhotoTarget(tableName, recordId, null, null), api, ui = ui) }

/**
 * Draws the host's widget blocks: SCANNER and RECORD_FILES_CAPTURE; any other block is left to the
 * library (false). Scan fidelity fields are sent only when the verified server declares them.
 */
internal fun ScannerHostWidgetRenderer(
   api: RecordFilesApi,
   server: String,
   compatibility: UiApiCompatibility,
): @Composable (WidgetBlockParameters, Modifier, Boolean) -> Boolean = { parameters, modifier, disabled ->
   when (parameters.widgetBlock.blockType) {
      "SCANNER" -> {
         // The version with the server it was verified for, so an answer for another server never counts.
         val verified = remember(server) { mutableStateOf<Pair<String, UiApiVersion?>>("" to null) }
         LaunchedEffect(server) {
            verified.value = server to withContext(Dispatchers.IO) { runCatching { compatibility.verify() }.getOrNull() }
         }
         ScannerWidget(parameters, modifier, disabled, fidelityAvailable = {
            ScanFidelityCapability.available(server, verified.value.first, verified.value.second)
         })
         true
      }
      "RECORD_FILES_CAPTURE" -> {
         RecordPhotoWidget(parameters, api, modifier, disabled)
         true
      }
      else -> false
   }
}

/** Whether device screen sharing may start: an approved, signed-in session not signing out. */
internal fun sharingControlAction(model: QViewModel, approved: MutableState<Boolean>): () -> Boolean =
   { approved.value && model.isAuthenticated && !model.isLogoutRequested }
