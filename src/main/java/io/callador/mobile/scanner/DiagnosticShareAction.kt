/*
 * Builds the Share button's click handler. On each click it puts the diagnosticReport text for the
 * current events and "Problems only" flag into a plain-text ACTION_SEND intent and opens it
 * through the system chooser. If no activity can handle the intent, a snackbar is shown from a
 * coroutine instead. The internal factory only wraps the private class.
 */
package io.callador.mobile.scanner

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class DiagnosticShareAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val events: MutableState<List<DiagnosticEvent>>,
    private val problemsOnly: MutableState<Boolean>,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(
                Intent.EXTRA_TEXT,
                diagnosticReport(
                    events.value,
                    problemsOnly.value,
                ),
            )
        // startActivity throws ActivityNotFoundException when nothing can handle the intent, and
        // catching it here turns that into a message instead of a crash.
        try {
            context.startActivity(Intent.createChooser(intent, "Share diagnostics"))
        } catch (_: ActivityNotFoundException) {
            scope.launch {
                snackbar.showSnackbar("No app is available to share diagnostics")
            }
        }
    }
}

/** The Share button's action: the report of the shown events, honouring "Problems only". */
internal fun ShareEventsAction(
    context: Context,
    scope: CoroutineScope,
    events: MutableState<List<DiagnosticEvent>>,
    problemsOnly: MutableState<Boolean>,
    snackbar: SnackbarHostState,
): () -> Unit = DiagnosticShareAction(context, scope, events, problemsOnly, snackbar)
