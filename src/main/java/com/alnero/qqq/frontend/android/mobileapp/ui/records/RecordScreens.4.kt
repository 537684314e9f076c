package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alnero.qqq.frontend.android.core.model.RecordData
import com.alnero.qqq.frontend.android.core.model.metadata.QTableMetaData
import com.alnero.qqq.frontend.android.core.model.summary

// The RecordRow composable draws one clickable row for a record with its label,
// a summary line, and a chevron, followed by a divider.
@Composable
internal fun RecordRow(record: RecordData, table: QTableMetaData, tag: String, open: () -> Unit) {
   // clickable comes before padding, so the vertical padding is part of the touch target.
   Row(
      Modifier
         .fillMaxWidth()
         .testTag(tag)
         .clickable(onClickLabel = "Open record", onClick = open)
         .padding(vertical = 12.dp),
      verticalAlignment = Alignment.CenterVertically,
   ) {
      // weight(1f) gives this column all the width left after the chevron, so long text ellipsizes
      // instead of pushing the chevron off screen.
      Column(Modifier.weight(1f)) {
         // The title falls back from recordLabel to the record's primary-key value, and shows an
         // empty string when neither is available.
         Text(
            record.recordLabel ?: table.primaryKeyField?.let(record::id).orEmpty(),
            style = MaterialTheme.typography.titleMedium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
         )
         Text(
            record.summary(table),
            style = MaterialTheme.typography.bodySmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
         )
      }
      Text("›", modifier = Modifier.padding(start = 8.dp), style = MaterialTheme.typography.titleLarge)
   }
   HorizontalDivider()
}
