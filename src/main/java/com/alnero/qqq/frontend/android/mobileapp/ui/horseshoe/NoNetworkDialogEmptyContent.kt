package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import androidx.compose.runtime.Composable

/**
 * Empty composable content.
 */
internal val noNetworkDialogEmptyContent: @Composable () -> Unit = {
}
