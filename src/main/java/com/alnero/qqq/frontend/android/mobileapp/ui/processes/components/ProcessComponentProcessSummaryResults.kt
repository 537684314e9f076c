/*
 * Lays out process results top-down in a Column: an optional "N records processed" line when
 * processValues["recordCount"] is a Number, then, for each map in the processResults list, a
 * summary line and an optional link line. A missing recordCount, or a processResults value that is
 * not a List, simply leaves that part out.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.processes.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.alnero.qqq.frontend.android.core.model.metadata.QFrontendComponent
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ProcessViewModel

/**
 * This view renders summary results of a process.
 *
 * A record count message at the top, then a row per result, as "status: count message",
 * followed by its link, if any.
 */
@Composable
fun ProcessComponentProcessSummaryResults(
    processViewModel: ProcessViewModel,
    component: QFrontendComponent
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ///////////////////////////////////
        // top-level message             //
        // e.g., "3 records processed"   //
        ///////////////////////////////////
        (processViewModel.processValues["recordCount"] as? Number)?.let { recordCount ->
            Text("${recordCount} records processed")
        }

        (processViewModel.processValues["processResults"] as? List<*>)?.let { processResults ->
            for (processResult in processResults)
            {
                // Entries that are not maps produce no output.
                if(processResult is Map<*, *>)
                {
                    // For example, status "OK", count 3 and message "rows updated" give "OK: 3
                    // rows updated"; a missing status still leaves the ": " prefix.
                    val message = (processResult["status"]?.toString() ?: "") + ": "
                    val count = (processResult["count"] as? Number)?.let { "$it " } ?: ""
                    val text = processResult["message"]?.toString() ?: ""
                    Text(message + count + text)

                    // The link is shown as plain, non-clickable text, and only when the key is
                    // present.
                    val link = processResult["link"]?.toString()
                    if(link != null)
                    {
                        Text(link)
                    }
                }
            }
        }


    }
}
