/*
 * Shows the active step's text as one full-width Text. It reads "<step name>.text" from
 * processValues first and falls back to "<step name>.html", which plainText turns into plain text.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.processes.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alnero.qqq.frontend.android.core.model.metadata.QFrontendComponent
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ProcessViewModel

/**
 * Render the active step's text and/or html from processValues.
 * Prefers text if present; otherwise converts HTML to plain text.
 */
@Composable
fun ProcessComponentHTML(
    processViewModel: ProcessViewModel,
    component: QFrontendComponent
) {
    // Only a String counts here; a value of any other type is treated as absent, so the HTML path
    // is used.
    val text = processViewModel.processValues["${processViewModel.activeStep?.name}.text"] as? String
    val html = processViewModel.processValues["${processViewModel.activeStep?.name}.html"]?.toString().orEmpty()

    // An empty text string still wins, because ?: falls back only on null.
    val displayText = text ?: plainText(html)

    Text(
        text = displayText,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp)
    )
}
