package io.callador.mobile.scanner

/** Fixed texts the host sends in place of content that may be sensitive. */
internal object HostCopy {
   /** Label of the screen offered to a remote session, shown instead of the step or record title. */
   const val SAFE_LIVE_VIEW_LABEL = "Live app screen"

   /** App state key of the offered screen; it names no app, process or record. */
   const val SAFE_APP_STATE_KEY = "app-content"
}
