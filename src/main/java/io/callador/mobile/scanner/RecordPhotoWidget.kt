/*
 * Mounts record photo capture and upload as a dynamic-workflow widget, or embeds it in a record
 * screen through an attachment UI. RecordPhotoWidget checks the block metadata and the active
 * process, then hands off to RecordPhotoCapture. That function keeps one PhotoUploadViewModel per
 * session, process, block and record in the navigation back-stack entry's store. It feeds camera
 * and gallery results into that view model and renders controls from its state. While a photo is
 * pending or busy, it posts a blocking message on the process, or on the navigator when there is
 * no process.
 */
package io.callador.mobile.scanner

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alnero.qqq.frontend.android.mobileapp.ui.records.RecordAttachmentUi
import com.alnero.qqq.frontend.android.mobileapp.ui.widgets.blocks.WidgetBlockParameters
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ProcessViewModel
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/** Mounts mobile photo-upload as one dynamic-workflow widget block. */
@Composable
internal fun RecordPhotoWidget(
   parameters: WidgetBlockParameters,
   api: RecordFilesApi,
   modifier: Modifier,
   disabled: Boolean,
) {
   // A parse exception is turned into null, so bad metadata shows the fallback text instead of
   // crashing the composition.
   val target = runCatching { RecordPhotoTarget.parse(parameters.widgetBlock.values) }.getOrNull()
   val host = parameters.qViewModel
   val process = host?.activeProcessViewModel
   if(target == null || host == null || process == null) {
      Text("This photo control has unsupported metadata or no active process.", modifier = modifier.padding(16.dp))
      return
   }
   RecordPhotoCapture(host, target, api, modifier, disabled, parameters.widgetBlock.blockId, process)
}

/**
 * Photo capture and upload controls for one record, shown inline or, with a
 * record attachment UI, inside a dialog.
 */
@Composable
internal fun RecordPhotoCapture(
   host: QViewModel,
   target: RecordPhotoTarget,
   api: RecordFilesApi,
   modifier: Modifier = Modifier,
   disabled: Boolean = false,
   blockId: String = "record-photos",
   process: ProcessViewModel? = null,
   ui: RecordAttachmentUi? = null,
) {
   val context = LocalContext.current
   val appContext = context.applicationContext
   val session = host.sessionUUID
   // Without a process the key uses "record". A process whose UUID is null makes this composable
   // return and render nothing.
   val processId = process?.processUUID ?: if(process == null) "record" else return
   val stack = androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner.current
   val entry = stack as? androidx.navigation.NavBackStackEntry
   // The view model must live in a navigation back-stack entry; its lifecycle is also checked by
   // isCurrent.
   if(entry == null) {
      Text("Photo capture requires a record or process navigation scope.", modifier = modifier.padding(16.dp))
      return
   }
   // The table-name length keeps keys apart when names contain colons. For example, table "a:b"
   // with record "1" gives "…:3:a:b:1", while table "a" with record "b:1" gives "…:1:a:b:1".
   val factoryKey = "photo:$session:$processId:$blockId:${target.tableName.length}:${target.tableName}:${target.recordId}"
   // Rebuilt only when the key or api changes. The isCurrent check lets the view model find out
   // whether the session, login, active process or back-stack entry have since changed.
   val factory = remember(factoryKey, api) {
      object: androidx.lifecycle.ViewModelProvider.Factory {
         @Suppress("UNCHECKED_CAST")
         override fun <T: androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T = PhotoUploadViewModel(api, session, target, java.io.File(appContext.cacheDir, "record-photos"), isCurrent = {
            host.sessionUUID == session && host.isAuthenticated && !host.isLogoutRequested && host.activeProcessViewModel === process && entry.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
         }) as T
      }
   }
   val owner = stack as androidx.lifecycle.ViewModelStoreOwner
   val defaultExtras = (owner as? androidx.lifecycle.HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: androidx.lifecycle.viewmodel.CreationExtras.Empty
   // Keyed by factoryKey, so recompositions reuse the same view model inside this entry while
   // other records or blocks get their own.
   val uploadViewModel: PhotoUploadViewModel = viewModel(viewModelStoreOwner = owner, key = factoryKey, factory = factory, extras = defaultExtras)
   val lifecycleOwner = LocalLifecycleOwner.current
   // Sets or clears the unfinished-photo message on the process, or on the navigator when there is no process.
   fun setWork(message: String?) {
      if(process != null) process.setClientWork(factoryKey, message) else host.qNavigator.setRecordWorkBlock(message)
   }
   // This runs after every successful composition, so the blocking message follows the pending and
   // busy flags as they change.
   SideEffect {
      setWork(if(uploadViewModel.pending || uploadViewModel.busy) "Finish, retry/check, or discard the pending photo before leaving or continuing." else null)
   }
   // Pauses uploads whenever the screen stops, and again when this leaves composition.
   DisposableEffect(lifecycleOwner, uploadViewModel) {
      val observer = LifecycleEventObserver { _, event ->
         if(event == Lifecycle.Event.ON_STOP) uploadViewModel.pause()
      }
      lifecycleOwner.lifecycle.addObserver(observer)
      onDispose {
         lifecycleOwner.lifecycle.removeObserver(observer)
         uploadViewModel.pause()
         // A pending photo keeps its blocking message after disposal, so navigation stays guarded
         // until it is finished or discarded.
         if(!uploadViewModel.pending) setWork(null)
      }
   }
   // TakePicture reports only whether the camera wrote to the prepared file; a false value lets
   // the view model drop that capture.
   val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved -> uploadViewModel.cameraResult(saved) }
   // A null URI means the picker was cancelled and is ignored. A failed or missing MIME lookup is
   // passed as an empty string, and the stream is handed over as a function rather than opened
   // here.
   val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
      if(uri != null) uploadViewModel.galleryResult(runCatching { appContext.contentResolver.getType(uri) }.getOrNull() ?: "", { appContext.contentResolver.openInputStream(uri) })
   }
   // Tells the host attachment UI, on every composition, whether upload limits have loaded.
   SideEffect { ui?.available?.invoke(uploadViewModel.limits != null) }
   if(ui != null && ui.photosVisible)
   {
      SavedRecordPhotos(host, target, api, uploadViewModel.saved)
   }
   // In the dialog the controls scroll, so long messages stay reachable inside the AlertDialog
   // text area.
   val photoControls: @Composable () -> Unit = { val controlsModifier = if(ui == null) modifier else modifier.verticalScroll(rememberScrollState()); Column(modifier = controlsModifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
      if(ui == null) Text(target.title ?: "Record photos", style = MaterialTheme.typography.titleMedium)
      if(ui != null) Text(ui.recordLabel, style = MaterialTheme.typography.labelLarge)
      target.instructions?.let { Text(it) }
      // The view shows one of three states: limits still being checked, limits missing with a
      // retry, or limits loaded with capture controls.
      if(uploadViewModel.checking) Text("Checking photo permissions…")
      else if(uploadViewModel.limits == null) { Text("Photo upload is not available for this record."); TextButton(onClick = uploadViewModel::checkCapabilities, enabled = !disabled && !uploadViewModel.busy) { Text("Retry loading photo limits") } }
      else {
         val limits = uploadViewModel.limits!!
         // New captures are blocked while a photo is pending, so only one photo is handled at a
         // time.
         val enabled = !disabled && !uploadViewModel.busy && !uploadViewModel.pending
         // The camera is offered only when JPEG is allowed, while the gallery accepts any image/
         // type.
         if(limits.mediaTypes.contains("image/jpeg")) Button(onClick = {
            val file = uploadViewModel.prepareCamera()
            setWork("Return from the camera and finish or discard the photo before leaving.")
            val uri = FileProvider.getUriForFile(context, context.packageName + ".photos", file)
            try { cameraLauncher.launch(uri) } catch(e: Exception) { uploadViewModel.cameraResult(false) }
         }, enabled = enabled) { Text("Capture photo") }
         if(limits.mediaTypes.any { it.startsWith("image/") }) Button(onClick = { galleryLauncher.launch(androidx.activity.result.PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }, enabled = enabled) { Text("Choose image") }
         // Upload and discard stay available for an unsaved photo even after a failed attempt,
         // which changes the label to retry/check.
         if(uploadViewModel.intent != null && !uploadViewModel.saved) {
            Button(onClick = uploadViewModel::upload, enabled = !disabled && !uploadViewModel.busy) { Text(if(uploadViewModel.hasAttemptedUpload) "Retry/check upload" else "Upload photo") }
            TextButton(onClick = uploadViewModel::discard, enabled = !disabled && !uploadViewModel.busy) { Text("Discard photo") }
         }
      }
      if(uploadViewModel.busy) Text("Working on photo…")
      if(uploadViewModel.message.isNotBlank()) Text(uploadViewModel.message)
      if(uploadViewModel.pending) Text("This app uploads while open and connected. Keep this screen open until the server confirms the photo.")
   } }
   // Without an attachment UI the controls render inline. Otherwise they appear in a dialog that
   // can't be dismissed or closed with Done while a photo is pending or busy.
   if(ui == null) photoControls() else if(ui.captureVisible) AlertDialog(onDismissRequest = { if(!uploadViewModel.pending && !uploadViewModel.busy) ui.closeCapture() }, confirmButton = { TextButton(onClick = ui.closeCapture, enabled = !uploadViewModel.pending && !uploadViewModel.busy) { Text("Done") } }, title = { Text("Record photos") }, text = photoControls)
}
