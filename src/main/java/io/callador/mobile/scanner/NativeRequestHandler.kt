package io.callador.mobile.scanner

import com.alnero.qqq.frontend.android.core.controllers.RequestOutcome

/** Forwards native request outcomes to the diagnostic log. */
internal class NativeRequestHandler(
   private val receiver: DiagnosticLog
) : (RequestOutcome) -> Unit {
   /**
    * Logged as a native request, apart from device and session outcomes.
    */
   override fun invoke(outcome: RequestOutcome) = receiver.nativeRequest(outcome)
}
