/*
 * Shows gray, full-width help text with 12dp padding. The text comes from processValues["text"],
 * then from the component's own values, then an empty string.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.processes.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.alnero.qqq.frontend.android.core.model.metadata.QFrontendComponent
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ProcessViewModel

@Composable
fun ProcessComponentHelpText(
    processViewModel: ProcessViewModel,
    component: QFrontendComponent
) {
    // The key is the bare "text", not prefixed with the step name as in ProcessComponentHTML, so a
    // process value overrides the component's configured text.
    val helpText = processViewModel.processValues["text"]?.toString()
        ?: component.values["text"]?.toString()
        ?: ""

    Text(
        text = helpText,
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        color = Color.Gray
    )
}
