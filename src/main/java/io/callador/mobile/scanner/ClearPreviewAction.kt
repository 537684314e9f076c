/*
 * Dismiss handler that closes the preview by setting the shared preview state to null.
 */
package io.callador.mobile.scanner

import androidx.compose.runtime.MutableState

internal class ClearPreviewAction(private val previewState: MutableState<SavedRecordPhoto?>) : () -> Unit {
   override fun invoke() {
      previewState.value = null
   }
}
