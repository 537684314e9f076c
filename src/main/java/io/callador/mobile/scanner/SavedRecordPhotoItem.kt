/*
 * Draws one saved photo row with a thumbnail or placeholder, the photo name, a lifecycle status
 * and, for available photos, a button that opens the preview. Only rows whose lifecycle is
 * AVAILABLE load an image, through PhotoImage with the shared semaphore and the host's session id.
 * The preview button writes the row's photo into the preview state it shares with
 * ClearPreviewAction.
 */
package io.callador.mobile.scanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel
import kotlinx.coroutines.sync.Semaphore

/** Compose callback receiver for one file row; the file list only supplies the keyed slot. */
internal class SavedRecordPhotoItem(
   private val items: List<SavedRecordPhoto>,
   private val api: RecordFilesApi,
   private val host: QViewModel,
   private val admission: Semaphore,
   private val previewState: MutableState<SavedRecordPhoto?>,
) {
   @Composable
   operator fun invoke(scope: LazyItemScope, index: Int) {
      // The index comes from the list's keyed slot and must lie within items.
      val file = items[index]
      // The test tag carries the photo id, so UI tests can find each row by id.
      Row(Modifier.testTag("record.photo:${file.id}"), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
         // The thumbnail is requested at 256 for a 72 dp slot, and other lifecycles get a text
         // placeholder of the same size.
         if (file.lifecycle == "AVAILABLE") PhotoImage(api, host.sessionUUID, file, admission, 256, Modifier.size(72.dp))
         else Text("Photo", Modifier.size(72.dp).padding(8.dp), style = MaterialTheme.typography.labelMedium)
         Column(Modifier.weight(1f).padding(start = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(file.name, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            // Any lifecycle besides QUARANTINED or AVAILABLE, including an unknown string, shows
            // Unavailable.
            Text(if (file.lifecycle == "QUARANTINED") "Awaiting review" else if (file.lifecycle == "AVAILABLE") "Available" else "Unavailable", style = MaterialTheme.typography.labelMedium)
            // Keying remember on previewState and file keeps one click handler across
            // recompositions, rebuilding it only when either changes.
            if (file.lifecycle == "AVAILABLE") TextButton(remember(previewState, file) { PhotoPreviewAction(file, previewState) }) { OpenPhotoLabel() }
         }
      }
   }
}
