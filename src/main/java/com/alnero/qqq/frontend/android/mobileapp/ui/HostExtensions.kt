/*
 * Declares composition locals through which a host can supply authentication wrapping, custom
 * widget rendering, input gating and a back action; each falls back to a default when not
 * provided.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import com.alnero.qqq.frontend.android.mobileapp.ui.widgets.blocks.WidgetBlockParameters
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/**
 * Default implementations, used in case these values aren't provided.
 */
internal val LocalAuthenticatedContent = staticCompositionLocalOf<@Composable (QViewModel, @Composable () -> Unit) -> Unit> { { _, content -> content() } }
/**
 * The default draws nothing and returns false for every block.
 */
internal val LocalCustomWidgetRenderer = staticCompositionLocalOf<@Composable (WidgetBlockParameters, Modifier, Boolean) -> Boolean> { { _, _, _ -> false } }
/**
 * The default permits input.
 */
internal val LocalProcessInputAllowed = compositionLocalOf<() -> Boolean> { { true } }
/**
 * Null by default, so readers must handle a missing back action.
 */
internal val LocalNavigationBackAction = compositionLocalOf<(() -> Unit)?> { null }
