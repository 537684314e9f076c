/*
 * Suspends while showing the "Activity cleared" snackbar and returns once the snackbar is
 * dismissed.
 */
package io.callador.mobile.scanner

import androidx.compose.material3.SnackbarHostState

private suspend fun showActivityClearedMessage(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("Activity cleared")
}
