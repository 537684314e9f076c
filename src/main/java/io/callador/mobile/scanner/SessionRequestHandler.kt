package io.callador.mobile.scanner

import com.alnero.qqq.frontend.android.core.controllers.RequestOutcome

/** Forwards session request outcomes to the diagnostic log. */
internal class SessionRequestHandler(
   private val receiver: DiagnosticLog
) : (RequestOutcome) -> Unit {
   /**
    * Session outcomes are logged apart from native and device requests.
    */
   override fun invoke(outcome: RequestOutcome) = receiver.sessionRequest(outcome)
}
