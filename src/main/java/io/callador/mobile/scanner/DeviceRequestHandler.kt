package io.callador.mobile.scanner

import com.alnero.qqq.frontend.android.core.controllers.RequestOutcome

/** Forwards device request outcomes to the diagnostic log. */
internal class DeviceRequestHandler(
   private val receiver: DiagnosticLog
) : (RequestOutcome) -> Unit {
   /**
    * Every outcome passed in reaches the log unchanged, with no filtering here.
    */
   override fun invoke(outcome: RequestOutcome) = receiver.deviceRequest(outcome)
}
