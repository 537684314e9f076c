/*
 * Renders a barcode scanner control for the active process and sends each capture as a process
 * step, whether it comes from a hardware driver or from manual entry. ScannerWidget parses the
 * block metadata and derives readiness from window focus, lifecycle, input permission and the
 * process view model. Both capture sources go through one submit function, which checks the
 * length, records the last scan in widget state and calls runStep. A remembered
 * ScannerInputSession learns through SideEffect whether to accept input and through a lifecycle
 * observer whether to be active. ScanFeedbackPanel shows the barcode, symbology and status taken
 * from the last scan and the process values.
 */
package io.callador.mobile.scanner

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.alnero.qqq.frontend.android.mobileapp.ui.LocalProcessInputAllowed
import com.alnero.qqq.frontend.android.mobileapp.ui.widgets.blocks.WidgetBlockParameters

@Composable
internal fun ScannerWidget(
    parameters: WidgetBlockParameters,
    modifier: Modifier,
    disabled: Boolean,
    driverFactory: (Context) -> ScannerDriver? = ::createScannerDriver,
    fidelityAvailable: () -> Boolean = { false },
) {
    val context = LocalContext.current
    val view = LocalView.current
    val windowFocused = LocalWindowInfo.current.isWindowFocused
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val processInputAllowed = LocalProcessInputAllowed.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val manual = rememberSaveable { mutableStateOf("") }
    val notice = remember { mutableStateOf("") }
    val scannerStatus = remember { mutableStateOf("") }
    val canReconnect = remember { mutableStateOf(false) }
    val currentDisabled = rememberUpdatedState(disabled)
    // When metadata parsing throws, the widget shows an error text and returns before any effect
    // is registered, so no scanner session is created for it.
    val data = runCatching { ScannerMetaData.parse(parameters.widgetBlock.values) }
        .getOrElse {
            Text("This scanner control has unsupported metadata. Contact your administrator.", modifier = modifier.padding(20.dp))
            return
        }
    val model = parameters.qViewModel?.activeProcessViewModel
    // The identity check makes a callback captured for an earlier process return false once
    // another process is active. A non-null pendingStepValues means a step is still in flight.
    fun processReady() =
        model != null &&
            parameters.qViewModel?.activeProcessViewModel === model &&
            !currentDisabled.value &&
            !model.cancelling &&
            !model.waitingOnBackend &&
            model.pendingStepValues == null
    // Readiness as seen by this composition; callbacks re-check through inputReady().
    val ready = windowFocused && processInputAllowed() && processReady()
    // Unlike ready, this reads view focus and lifecycle state at call time. That makes it the
    // check used by submit and by the session's canAcceptInput, which can fire between
    // recompositions.
    fun inputReady() =
        processInputAllowed() &&
            view.hasWindowFocus() &&
            lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
            processReady()
    // The session is remembered across recompositions, so it reads this holder to reach the latest
    // inputReady closure rather than the one from its first composition.
    val currentInputReady = rememberUpdatedState { inputReady() }
    val acknowledgedEventId = parameters.values["acknowledgedEventId"]
    // A new acknowledgedEventId in the process values clears any stale notice, such as "Sending
    // scan…".
    LaunchedEffect(acknowledgedEventId) { notice.value = "" }
    fun submit(capture: ScannerCapture, source: String): Boolean {
        if (model == null) {
            notice.value = "This scanner control requires an active process."
            return false
        }
        if (!inputReady()) {
            notice.value = "Wait for the previous scan to be confirmed."
            return false
        }
        // For example, with maxLength 20 an empty or 21-character barcode is rejected, and 1
        // through 20 characters pass.
        if (capture.barcode.length == 0 || capture.barcode.length > data.maxLength) {
            notice.value = "Scan must contain between 1 and ${data.maxLength} characters."
            return false
        }
        notice.value = "Sending scan…"
        val scan = ScanEvent(capture, source)
        // The scan is written to widget state before runStep, so ScannerFeedback.derive can pair
        // it with the pending or acknowledged event on the next composition.
        model.widgetState[ScannerFeedback.STATE_KEY] = LastScan.of(scan)
        model.runStep(
            scan.values(fidelityAvailable()),
            ScannerFeedback.acknowledgment(scan.eventId),
        )
        // A scan counts as submitted only if, after runStep, its eventId is either pending or
        // already acknowledged. Otherwise the user is told to review the process message.
        val submitted = model.pendingStepValues?.get("eventId") == scan.eventId ||
            model.processValues["acknowledgedEventId"] == scan.eventId
        if (!submitted) {
            notice.value = "Scan was not submitted. Review the process message and try again."
        }
        return submitted
    }
    // Keeps the session's onScan pointing at the submit from the latest composition, with its
    // current model and metadata.
    val currentSubmit = rememberUpdatedState(::submit)
    // The session is recreated only when the context, model or driver factory changes. Hardware
    // captures are tagged with HARDWARE_SCAN_SOURCE.
    val session = remember(context, model, driverFactory) {
        ScannerInputSession(
            createDriver = { driverFactory(context) },
            onScan = { capture -> currentSubmit.value(capture, HARDWARE_SCAN_SOURCE) },
            onStatus = { message, available ->
                scannerStatus.value = message
                canReconnect.value = available
            },
            canAcceptInput = { currentInputReady.value() },
        )
    }
    // Runs after each committed composition and pushes the latest ready value into the session.
    SideEffect { session.setAccepting(ready) }
    // The direct syncRegistration call applies the current lifecycle state at once, and the
    // observer follows later events. On dispose the session is deactivated, so it is not left
    // active after the widget leaves composition or its keys change.
    DisposableEffect(lifecycle, session) {
        fun syncRegistration() {
            session.setActive(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
        }
        val observer = LifecycleEventObserver { _, _ -> syncRegistration() }
        lifecycle.addObserver(observer)
        syncRegistration()
        onDispose {
            lifecycle.removeObserver(observer)
            session.setActive(false)
        }
    }
    Column(modifier = modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(parameters.widgetBlock.values["title"]?.toString() ?: "Scan a barcode")
        Text(parameters.widgetBlock.values["instructions"]?.toString() ?: "Press the handheld scan trigger. Wait for server confirmation before scanning again.")
        ScanFeedbackPanel(ScannerFeedback.derive(model?.widgetState?.get(ScannerFeedback.STATE_KEY) as? LastScan, model?.pendingStepValues, parameters.values, model?.waitingOnBackend == true, model?.cancelling == true))
        // The acknowledgment line is hidden while any notice is shown, so the notice takes
        // precedence.
        if (parameters.values["scanSaved"] == true && notice.value.isEmpty()) {
            Text("${data.acknowledgmentLabel} ${parameters.values["scanId"] ?: ""}")
        }
        if (notice.value.isNotEmpty()) Text(notice.value)
        if (scannerStatus.value.isNotEmpty()) Text(scannerStatus.value)
        if (canReconnect.value) {
            // Reconnecting is offered only after the session has reported availability, and only
            // while input is ready.
            Button(onClick = { session.reconnect() }, enabled = ready) { Text("Reconnect handheld scanner") }
        }
        if (data.manualEntryEnabled) {
            val keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
            val keyboardActions = KeyboardActions(onDone = {
                focusManager.clearFocus()
                keyboardController?.hide()
            })
            OutlinedTextField(value = manual.value, onValueChange = { manual.value = it }, label = { Text(data.manualLabel) }, singleLine = true, keyboardOptions = keyboardOptions, keyboardActions = keyboardActions, enabled = ready)
            // The field is cleared only when submit returns true, so rejected input stays in place
            // for correction.
            Button(onClick = {
                focusManager.clearFocus()
                keyboardController?.hide()
                if (submit(ScannerCapture.manual(manual.value), "manual")) manual.value = ""
            }, enabled = ready && manual.value.isNotEmpty()) { Text(data.submitLabel) }
        }
    }
}

/**
 * The barcode field is disabled and read-only, so it only displays values. With null feedback it
 * shows the placeholder, an em dash for symbology and the WAITING status, and it has no supporting
 * text. The test tags let UI tests find each part.
 */
@Composable
internal fun ScanFeedbackPanel(feedback: ScanFeedback?) {
    OutlinedTextField(
        value = feedback?.barcode.orEmpty(),
        onValueChange = {},
        enabled = false,
        readOnly = true,
        label = { Text("Captured barcode") },
        placeholder = { Text("No barcode scanned") },
        supportingText = feedback?.let { { Text(it.details) } },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().testTag("scanner-barcode"),
    )
    Text("Symbology: ${feedback?.symbology ?: "—"}", modifier = Modifier.testTag("scanner-symbology"))
    Text(feedback?.status ?: ScannerFeedback.WAITING, modifier = Modifier.testTag("scanner-status"))
}
