package io.callador.mobile.scanner

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos

/**
 * Marks the current screen as rendered once two frames have passed.
 */
internal class ScannerHostFrameSync(
    private val currentScreen: SessionScreen,
    private val renderedScreen: MutableState<SessionScreen?>,
) {
    suspend fun run() {
        // Two frame waits ensure the current screen has gone through a full frame before being
        // marked rendered.
        withFrameNanos { }
        withFrameNanos { }
        renderedScreen.value = currentScreen
    }
}
