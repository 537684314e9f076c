package io.callador.mobile.scanner

import com.alnero.qqq.frontend.android.core.controllers.RequestOutcome

/** Forwards record file request outcomes to the diagnostic log as native requests. */
internal class RecordFilesRequestHandler(
   private val receiver: DiagnosticLog
) : (RequestOutcome) -> Unit {
   /**
    * Record file outcomes share the native request log with NativeRequestHandler.
    */
   override fun invoke(outcome: RequestOutcome) = receiver.nativeRequest(outcome)
}
