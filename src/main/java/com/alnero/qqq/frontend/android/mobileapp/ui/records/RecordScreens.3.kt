package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.alnero.qqq.frontend.android.core.model.metadata.QFieldMetaData
import kotlin.ranges.coerceAtLeast

internal fun recordFilterField(state: MutableState<QFieldMetaData?>) = state.value
internal fun recordFilterText(state: MutableState<String>) = state.value; private fun recordFilterFlag(state: MutableState<Boolean>) = state.value
internal fun setRecordFilterFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

@Composable
private fun Paging(offset: Int, size: Int, count: Long, pageSize: Int, loading: Boolean, change: (Int) -> Unit) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // The label shows a 1-based range, so offset 20 with 10 rows of 45 reads "21–30 of 45".
        // While loading, it says nothing about the count.
        Text(when { loading -> "Loading…"; count == 0L -> "0 records"; else -> "${offset + 1}–${offset + size} of $count" }, Modifier.testTag("records.count"), style = MaterialTheme.typography.labelLarge)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // Clamps at zero, so offset 5 with page size 10 goes back to 0.
            TextButton(onClick = { change((offset - pageSize).coerceAtLeast(0)) }, enabled = !loading && offset > 0) { Text("Previous") }
            // Next stays enabled only while the rows shown end before count.
            TextButton(onClick = { change(offset + pageSize) }, enabled = !loading && offset + size < count) { Text("Next") }
        }
    }
}
