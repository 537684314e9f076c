package io.callador.mobile.scanner

import androidx.compose.runtime.MutableState

import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/**
 * Run the screen sessions while this host is approved, signed in and not signing out.
 */
internal class ScannerHostRunSessions(
    private val qViewModel: QViewModel,
    private val sessions: MobileSessionController,
    private val approved: MutableState<Boolean>,
) {
    suspend fun run() {
        // These three are checked once on entry; later changes do not stop sessions.run() here.
        if (approved.value &&
            qViewModel.isAuthenticated &&
            !qViewModel.isLogoutRequested
        ) {
            sessions.run()
        }
    }
}
