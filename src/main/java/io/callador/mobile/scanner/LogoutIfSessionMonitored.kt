package io.callador.mobile.scanner

import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/** Logs out the monitored session, if it is still the current one. */
internal class LogoutIfSessionMonitored(
   private val qViewModel: QViewModel,
   private val monitoredSession: String
) : Runnable {
   override fun run() {
      // A session that replaced the monitored one is left logged in.
      if (qViewModel.sessionUUID == monitoredSession) qViewModel.requestLogout()
   }
}
