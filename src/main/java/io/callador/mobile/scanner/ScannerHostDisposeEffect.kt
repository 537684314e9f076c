package io.callador.mobile.scanner

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/**
 * Meant as a DisposableEffect body; setup does nothing, and only disposal acts.
 */
internal object ScannerHostDisposeEffect : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // Remove retained status when the host is torn down.
        return scope.onDispose { WallpaperStatus.store.clear() }
    }
}
