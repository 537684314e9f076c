/*
 * Builds the Copy button's click handler as a callable object. On each click it builds the
 * diagnosticReport text from the current events and the "Problems only" flag, puts that text on
 * the clipboard, and then confirms with a snackbar launched in the given scope. The internal
 * factory only wraps the private class.
 */
package io.callador.mobile.scanner

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class DiagnosticCopyAction(
    private val clipboard: ClipboardManager,
    private val scope: CoroutineScope,
    private val events: MutableState<List<DiagnosticEvent>>,
    private val problemsOnly: MutableState<Boolean>,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    /**
     * Both states are read here rather than at construction, so the copied report matches what is
     * set at the moment of the tap.
     */
    override fun invoke() {
        clipboard.setText(
            AnnotatedString(
                diagnosticReport(
                    events.value,
                    problemsOnly.value,
                ),
            ),
        )
        // showSnackbar suspends, so it runs in a coroutine, and the clipboard is already filled
        // before it starts.
        scope.launch { snackbar.showSnackbar("Diagnostics copied") }
    }
}

/** The Copy button's action: the report of the shown events, honouring "Problems only". */
internal fun CopyEventsAction(
    clipboard: ClipboardManager,
    scope: CoroutineScope,
    events: MutableState<List<DiagnosticEvent>>,
    problemsOnly: MutableState<Boolean>,
    snackbar: SnackbarHostState,
): () -> Unit = DiagnosticCopyAction(clipboard, scope, events, problemsOnly, snackbar)
