package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the "Leave anyway" text button.
 */
internal val leaveAnywayLabel: @Composable RowScope.() -> Unit = {
    Text("Leave anyway")
}
