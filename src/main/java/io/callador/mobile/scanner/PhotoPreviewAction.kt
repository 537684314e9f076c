/*
 * Click handler that opens the preview by storing its photo in the shared preview state.
 */
package io.callador.mobile.scanner

import androidx.compose.runtime.MutableState

internal class PhotoPreviewAction(
   private val file: SavedRecordPhoto,
   private val previewState: MutableState<SavedRecordPhoto?>,
) : () -> Unit {
   override fun invoke() {
      previewState.value = file
   }
}
