package io.callador.mobile.scanner

import com.alnero.qqq.frontend.android.core.controllers.NetworkQQQRepository
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/**
 * Routes repository requests to the diagnostic log and installs the change-server action.
 */
internal class ScannerHostAttach(
    private val qViewModel: QViewModel,
    private val diagnostics: DiagnosticLog,
    private val changeServer: () -> Unit,
) : () -> Unit {
    /**
     * The cast throws ClassCastException unless the repository is a NetworkQQQRepository, since
     * only that type accepts a request observer.
     */
    override fun invoke() {
        (qViewModel.qqqRepository as NetworkQQQRepository).setRequestObserver(diagnostics::nativeRequest)
        qViewModel.setChangeServerAction(changeServer)
    }
}
