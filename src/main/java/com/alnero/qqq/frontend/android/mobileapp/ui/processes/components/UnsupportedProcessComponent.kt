/*
 * Shows a fallback for a process component with no dedicated renderer: italic gray text naming the
 * component's type, inside a rounded black outline.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.processes.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp

import com.alnero.qqq.frontend.android.core.model.metadata.QFrontendComponent
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ProcessViewModel

@Composable
fun UnsupportedProcessComponent(processViewModel: ProcessViewModel, component: QFrontendComponent)
{
   // Modifier order matters: the first 8dp padding spaces the outlined box from its neighbours,
   // and the border is drawn before the 12dp padding, so the text sits 12dp inside the outline.
   Text(text = "Unsupported component type: ${component.type}", modifier = Modifier
      .fillMaxWidth()
      .padding(8.dp)
      .border(1.dp, Color.Black, RoundedCornerShape(8.dp))
      .padding(12.dp), color = Color.Gray, fontStyle = FontStyle.Italic
   )
}
