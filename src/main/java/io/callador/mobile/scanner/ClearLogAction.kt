package io.callador.mobile.scanner

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * "Clear" button click. Clears [log], empties the on-screen [events]
 * list, then shows a brief confirmation on [snackbar] from [scope].
 */
internal class ClearLogAction(
    private val log: DiagnosticLog,
    private val scope: CoroutineScope,
    private val events: MutableState<List<DiagnosticEvent>>,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    /**
     * events is separate state from log, so it is emptied here as well; that also disables the
     * Clear button, whose enabled flag reads events.value.
     */
    override fun invoke() {
        log.clear()
        events.value = emptyList()
        // showSnackbar suspends until the message is dismissed, so it runs in scope rather than
        // holding up the click handler.
        scope.launch {
            snackbar.showSnackbar("Diagnostics cleared")
        }
    }
}
