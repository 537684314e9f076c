package com.alnero.qqq.frontend.android.mobileapp.ui.processes.components

import com.alnero.qqq.frontend.android.core.model.metadata.QFrontendComponent
import com.alnero.qqq.frontend.android.core.model.widgets.WidgetBlock

/**
 * copy() reuses these same mutable list instances, so mutating one copy's lists also changes the
 * other's.
 */
data class ProcessComponentWidgetState(
   val warningStrings: MutableList<String> = mutableListOf(),
   val headerBlockList: MutableList<WidgetBlock> = mutableListOf(),
   val bodyBlockList: MutableList<WidgetBlock> = mutableListOf(),
   val footerBlockList: MutableList<WidgetBlock> = mutableListOf(),
   val needFullHeight: Boolean = false
)
{
   companion object
   {
      /**
       * Sorts a WIDGET component's "blocks" into header, body and footer by each block's layout
       * (HEADER, FOOTER, anything else is body); an entry that is not a block becomes a warning.
       */
      fun of(component: QFrontendComponent): ProcessComponentWidgetState
      {
         val state = ProcessComponentWidgetState(needFullHeight = component.values["needFullHeight"] == true)
         for(entry in component.values["blocks"] as? List<*> ?: emptyList<Any?>())
         {
            val block = runCatching { WidgetBlock.fromMap(entry) }.getOrNull()
            when
            {
               block == null -> state.warningStrings.add("A widget block of this step could not be read.")
               block.layout.equals("HEADER", ignoreCase = true) -> state.headerBlockList.add(block)
               block.layout.equals("FOOTER", ignoreCase = true) -> state.footerBlockList.add(block)
               else -> state.bodyBlockList.add(block)
            }
         }
         return state
      }
   }
}
