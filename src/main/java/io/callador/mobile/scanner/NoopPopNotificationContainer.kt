package io.callador.mobile.scanner

import com.alnero.qqq.frontend.android.mobileapp.container.PopNotificationContainer

/**
 * The host shows its notices in its own screens (status bar, diagnostics), so the library's short
 * pop-up notices are dropped.
 */
internal class NoopPopNotificationContainer : PopNotificationContainer {
   override fun show(message: String) {}
}
