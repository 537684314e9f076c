package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * Title of the menu dialog.
 */
internal val menuDialogTitle: @Composable () -> Unit = {
    Text("Settings", modifier = Modifier.testTag("menuDialog.title"))
}
