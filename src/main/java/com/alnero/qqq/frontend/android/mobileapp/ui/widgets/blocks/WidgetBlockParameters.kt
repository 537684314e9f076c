package com.alnero.qqq.frontend.android.mobileapp.ui.widgets.blocks

import com.alnero.qqq.frontend.android.core.model.widgets.WidgetBlock
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/**
 * What a widget block renderer gets: the block, the values it reads and writes (the process values
 * when it sits in a process step), the action that submits values, and the view model.
 */
data class WidgetBlockParameters(
   val widgetBlock: WidgetBlock,
   val values: MutableMap<String, Any?>,
   val actionCallback: ((Map<String, Any?>) -> Unit)? = null,
   val qViewModel: QViewModel? = null
)
