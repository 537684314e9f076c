package com.alnero.qqq.frontend.android.mobileapp.ui.processes.components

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
