/*
 * Each call replaces the view model's before-logout hook and registers a before-change hook, and
 * both end the shared session controller with a reason label.
 */
package io.callador.mobile.scanner

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/**
 * Attach the sign-out and server-change hooks, and stop sharing whenever the host leaves composition.
 */
internal class ScannerHostSessionEffect(
    private val qViewModel: QViewModel,
    private val registerBeforeChange: ((suspend () -> Unit) -> Unit),
    private val deviceSharing: DeviceScreenSharing,
    private val sessions: MobileSessionController,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        qViewModel.setBeforeLogout {
            deviceSharing.stop()
            sessions.end("SIGN_OUT")
        }
        registerBeforeChange {
            sessions.end("SERVER_CHANGE")
            // Suspends until the logout job completes, so this hook returns only after sign-out
            // has finished.
            qViewModel.logOut().join()
        }
        return scope.onDispose {
            deviceSharing.stop()
            // Unlike the hooks above, disposal gives no reason label and calls invalidate rather
            // than end.
            sessions.invalidate()
        }
    }
}
