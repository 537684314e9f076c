package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the account dialog's "Sign out" text button.
 */
internal val accountDialogSignOutLabel: @Composable RowScope.() -> Unit = {
    Text("Sign out")
}
