package com.alnero.qqq.frontend.android.mobileapp.ui.widgets.blocks

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.alnero.qqq.frontend.android.mobileapp.ui.LocalCustomWidgetRenderer
import com.alnero.qqq.frontend.android.mobileapp.ui.utils.Colors
import androidx.compose.material3.Text

/**
 * Renders one widget block: the host's custom renderer goes first (it draws the block types it
 * knows and returns true); otherwise the library's own blocks, or a notice for an unknown type.
 */
@Composable
fun WidgetBlockView(
   params: WidgetBlockParameters,
   modifier: Modifier = Modifier,
   disableControls: Boolean = false
)
{
   if(LocalCustomWidgetRenderer.current(params, modifier, disableControls))
   {
      return
   }
   when(params.widgetBlock.blockType)
   {
      "INPUT_FIELD" -> InputFieldWidgetBlock(params, modifier, disableControls)
      else -> Text("This ${params.widgetBlock.blockType} block is unavailable in this client.", modifier, color = Colors.ERROR)
   }
}
