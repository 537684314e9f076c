/*
 * Holds composable lambdas for the app home grid: a notice for a lazy list item, two row-scoped
 * text labels, an info icon and an empty slot. Because they are properties of an object, each
 * lambda is created once and shared by every caller.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.apps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsQAppHomeGridLayout {
    /**
     * The LazyItemScope receiver means this can only be invoked inside a lazy list item block.
     */
    internal val unsupportedWidgetsNotice: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "This app includes home widgets unavailable in this client.",
            modifier =
                Modifier
                    .padding(8.dp),
        )
    }

    /**
     * The RowScope receiver lets this be passed as row-scoped content, such as a Material button's
     * content slot.
     */
    internal val retryLoadingAppsLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Retry loading apps")
    }

    internal val emptyContent: @Composable () -> Unit = {
        // Intentionally renders nothing.
    }

    internal val dismissLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Dismiss")
    }

    /**
     * The content description is what accessibility services announce for the icon.
     */
    internal val infoIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Info, contentDescription = "Info")
    }
}
