/*
 * Fills a lazy column with the diagnostics list: a header, the controls, then either an
 * empty-state message or one row per event, and finally a trailing spacer. The list displays rows,
 * while events goes to the header and controls and is read by the empty-state check. The extension
 * function builds the content object and applies it to its receiver scope at once.
 */
package io.callador.mobile.scanner

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class DiagnosticListContent(
    private val rows: List<DiagnosticEvent>,
    private val events: MutableState<List<DiagnosticEvent>>,
    private val paused: MutableState<Boolean>,
    private val problemsOnly: MutableState<Boolean>,
    private val log: DiagnosticLog,
) : (LazyListScope) -> Unit {
override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { DiagnosticListHeader(events, paused) }
    lazyColumn.item { DiagnosticControls(rows, problemsOnly, log, paused, events) }
    // With no rows, items(rows) below adds nothing, so this single message item takes its place.
    if (rows.isEmpty()) {
        lazyColumn.item {
            // The text tells a filter that hid everything apart from an empty record. With
            // "Problems only" on and three recorded events that are not problems, the first
            // message shows. With no recorded events, the second message shows whatever the filter
            // is set to.
            val emptyMessage =
                if (problemsOnly.value && events.value.isNotEmpty()) {
                    "No problems in the recorded activity."
                } else {
                    "No activity recorded yet. New events " +
                        "appear here while this screen is live."
                }
            Text(
                emptyMessage,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(vertical = 24.dp),
            )
        }
    }
    lazyColumn.items(rows) { DiagnosticEventRow(it) }
        // Adds 24 dp of space after the last row.
        lazyColumn.item { Spacer(Modifier.height(24.dp)) }
    }
}

/** The header, the controls and the event rows of the diagnostics list. */
internal fun LazyListScope.DiagnosticRowsList(
    rows: List<DiagnosticEvent>,
    events: MutableState<List<DiagnosticEvent>>,
    paused: MutableState<Boolean>,
    problemsOnly: MutableState<Boolean>,
    log: DiagnosticLog,
) = DiagnosticListContent(rows, events, paused, problemsOnly, log)(this)
