package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the menu dialog's "Switch" text button.
 */
internal val menuDialogSwitchLabel: @Composable RowScope.() -> Unit = {
    Text("Switch")
}
