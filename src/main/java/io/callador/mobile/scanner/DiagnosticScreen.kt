/*
 * Shows the diagnostic log as a full-screen dialog, with a connection-status card, controls to
 * pause updates and to show only problems, and rows for the events. DiagnosticScreen keeps the
 * state: the current snapshot of events, the paused flag and the problems-only flag. It passes
 * that state, with the log, clipboard, coroutine scope and context, to DiagnosticScreenContent.
 * DiagnosticListHeader and DiagnosticControls take MutableState parameters of the same shape, so
 * they can read and change that state. While updates run, the snapshot is replaced every second,
 * and the rows are rebuilt from it on each recomposition.
 */
package io.callador.mobile.scanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.delay

@Composable
internal fun DiagnosticScreen(log: DiagnosticLog, onBack: () -> Unit) {
    // Keyed on the log, so passing a different log resets the snapshot, pause and filter state.
    // The first snapshot is taken during composition, so events are shown before the refresh loop
    // first runs.
    val events = remember(log) { mutableStateOf(log.snapshot()) }
    val paused = remember(log) { mutableStateOf(false) }
    val problemsOnly = remember(log) { mutableStateOf(false) }
    val manager = LocalClipboardManager.current
    val context = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Refreshes the events from the log once a second until updates are paused.
    LaunchedEffect(log, paused.value) {
        // Because paused.value is a key of the effect, toggling pause cancels this coroutine and
        // starts a new one. When paused, the new one exits at once. On resume, it takes a fresh
        // snapshot straight away and then repeats every 1000 ms.
        while (!paused.value) {
            events.value = log.snapshot()
            delay(1_000)
        }
    }
    // Recomputed on every recomposition from the current snapshot and the filter flag, so the
    // shown rows follow both without separate state.
    val rows = diagnosticRows(events.value, problemsOnly.value)
    // Turning off the platform default width lets the Surface below fill the whole window.
    // Dismissing the dialog calls onBack.
    Dialog(
        onDismissRequest = onBack,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Surface(modifier = Modifier.fillMaxSize()) {
            DiagnosticScreenContent(
                snackbar,
                onBack,
                rows,
                events,
                paused,
                problemsOnly,
                log,
                manager,
                scope,
                context,
            )
        }
    }
}

@Composable
private fun ConnectionSummary(events: List<DiagnosticEvent>, paused: Boolean) {
    // A null result means no connection check is in the snapshot, and reachable is then false.
    val event = latestConnectionCheck(events)
    val reachable = event?.code == DiagnosticCode.CONNECTION_OK
    // The error colour is used only when a check exists and its code is not CONNECTION_OK. With no
    // check recorded, the card stays neutral.
    Card(
        colors = CardDefaults.cardColors(
            containerColor = if (event != null && !reachable) {
                MaterialTheme.colorScheme.errorContainer
            } else {
                MaterialTheme.colorScheme.surfaceVariant
            },
        ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text("Server connection", style = MaterialTheme.typography.labelLarge)
            Text(
                when {
                    // The null case must come first, because reachable is also false for null and
                    // would otherwise show "Check failed".
                    event == null -> "No check recorded"
                    reachable -> "Reachable"
                    else -> "Check failed"
                },
                style = MaterialTheme.typography.headlineSmall,
            )
            if (event != null) {
                Text(
                    "Last check ${event.localTime()} · ${event.elapsedMillis} ms",
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Tells the user whether the figures above are live or frozen at the moment of
            // pausing.
            Text(
                if (paused) "Updates paused · Showing a saved snapshot"
                else "Live · Activity updates automatically",
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                "Reachability only. Sign-in and device approval are checked separately.",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Each event shows its local time, then a title coloured as an error when isProblem() is true,
 * then its detail, with a divider after it.
 */
@Composable
internal fun DiagnosticEventRow(event: DiagnosticEvent) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            event.localTime(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        Text(
            event.title(),
            color = if (event.isProblem()) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(event.detail(), style = MaterialTheme.typography.bodyMedium)
        HorizontalDivider(modifier = Modifier.padding(top = 8.dp))
    }
}

/** The connection summary above the events, as of the shown snapshot. */
@Composable
internal fun DiagnosticListHeader(events: MutableState<List<DiagnosticEvent>>, paused: MutableState<Boolean>) {
    ConnectionSummary(events.value, paused.value)
}

/**
 * Pause keeps the shown snapshot; resuming shows the log as it is now. "Problems only" filters
 * the rows (and what Copy and Share export).
 */
@Composable
internal fun DiagnosticControls(
    rows: List<DiagnosticEvent>,
    problemsOnly: MutableState<Boolean>,
    log: DiagnosticLog,
    paused: MutableState<Boolean>,
    events: MutableState<List<DiagnosticEvent>>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // On resume, a fresh snapshot is stored before the flag is cleared, so the list is
            // current within the same click. On pause, the shown snapshot is kept unchanged.
            TextButton(onClick = {
                if (paused.value) events.value = log.snapshot()
                paused.value = !paused.value
            }) { Text(if (paused.value) "Resume updates" else "Pause updates") }
            Text("Problems only")
            Switch(checked = problemsOnly.value, onCheckedChange = { problemsOnly.value = it })
        }
        // Compares the filtered rows with the whole snapshot. For example, 20 events with 3 kept
        // by the filter reads "3 of 20 events shown".
        Text("${rows.size} of ${events.value.size} events shown", style = MaterialTheme.typography.bodySmall)
    }
}
