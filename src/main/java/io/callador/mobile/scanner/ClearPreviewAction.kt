/*
 * Dismiss handler that closes the preview by setting the shared preview state to null.
 */
package io.callador.mobile.scanner

import androidx.compose.runtime.MutableState

internal class ClearPreviewAction(private val previewDelegate: MutableState<SavedRecordPhoto?>) : () -> Unit {
   override fun invoke() {
      previewDelegate.value = null
   }
}
