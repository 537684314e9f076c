/*
 * Lays out the diagnostics screen as one full-height column: a header with a back button and a
 * heading, a scrolling event list, and a row of Copy, Share and Clear buttons. The caller supplies
 * both the already-chosen rows to draw and the mutable state holders (events, paused,
 * problemsOnly) plus the log. The holders are handed on to the list and to the click actions, so a
 * click reads and writes shared state rather than the rows it was drawn with. The buttons
 * themselves only read that state.
 */
package io.callador.mobile.scanner

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Composable lambda that draws the diagnostics screen body: a header
 * row with back button and title, the list of events, a Copy / Share /
 * Clear button row and the snackbar host.
 */
internal class DiagnosticScreenBody(
    private val snackbar: SnackbarHostState,
    private val onBack: () -> Unit,
    private val rows: List<DiagnosticEvent>,
    private val events: MutableState<List<DiagnosticEvent>>,
    private val paused: MutableState<Boolean>,
    private val problemsOnly: MutableState<Boolean>,
    private val log: DiagnosticLog,
    private val clipboard: ClipboardManager,
    private val scope: CoroutineScope,
    private val context: Context,
) : @Composable () -> Unit {
    /**
     * Each recomposition runs this and builds fresh action objects for the buttons.
     */
    @Composable
    override fun invoke() {
        // systemBarsPadding keeps the header and buttons out from under the status and navigation
        // bars.
        Column(
            modifier = Modifier.fillMaxSize().systemBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header row draws the back button first; the title then takes the rest of the
            // width.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // onBack is passed through unchanged, so leaving the screen is the caller's job.
                TextButton(onClick = onBack) { Text("Back") }
                // heading() marks the title as a heading for accessibility services, so screen
                // readers can jump to it.
                Text(
                    text = "Diagnostics",
                    style = MaterialTheme.typography.titleLarge,
                    modifier =
                        Modifier
                            .padding(12.dp)
                            .weight(1f)
                            .semantics { heading() },
                )
            }
            // This divider separates the fixed header from the scrolling list.
            HorizontalDivider()

            // weight(1f) gives the list all height the header and buttons don't use, which keeps
            // the button row at the bottom even when the list is short.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The list gets the same state holders and log as the buttons, so changes made
                // here and by the buttons act on one shared state.
                DiagnosticRowsList(rows, events, paused, problemsOnly, log)
            }

            // This divider separates the scrolling list from the fixed button row.
            HorizontalDivider()
            // All three buttons have weight(1f), so each takes a third of the width.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // Copy is enabled from rows, the list as drawn, but the action gets events and
                // problemsOnly instead.
                TextButton(
                    onClick = CopyEventsAction(clipboard, scope, events, problemsOnly, snackbar),
                    enabled = rows.isNotEmpty(),
                    modifier = Modifier.weight(1f),
                ) { Text("Copy") }
                // Share is enabled by the same rows check as Copy and receives the same state
                // holders.
                TextButton(
                    onClick = ShareEventsAction(context, scope, events, problemsOnly, snackbar),
                    enabled = rows.isNotEmpty(),
                    modifier = Modifier.weight(1f),
                ) { Text("Share") }
                // Clear is enabled from events.value, not rows, so it stays usable when rows is
                // empty but events is not. Clicking it empties events, which disables it on the
                // next recomposition.
                TextButton(
                    onClick = ClearLogAction(log, scope, events, snackbar),
                    enabled = events.value.isNotEmpty(),
                    modifier = Modifier.weight(1f),
                ) { Text("Clear") }
            }
            // Displays the entries pushed via `snackbar.showSnackbar`.
            SnackbarHost(snackbar)
        }
    }
}

/** The diagnostics screen's body, as DiagnosticScreen shows it inside its dialog. */
@Composable
internal fun DiagnosticScreenContent(
    snackbar: SnackbarHostState,
    onBack: () -> Unit,
    rows: List<DiagnosticEvent>,
    events: MutableState<List<DiagnosticEvent>>,
    paused: MutableState<Boolean>,
    problemsOnly: MutableState<Boolean>,
    log: DiagnosticLog,
    clipboard: ClipboardManager,
    scope: CoroutineScope,
    context: Context,
) = DiagnosticScreenBody(snackbar, onBack, rows, events, paused, problemsOnly, log, clipboard, scope, context)()
