package io.callador.mobile.scanner

import android.content.Context
import com.alnero.qqq.frontend.android.core.controllers.RequestOutcome
import com.alnero.qqq.frontend.android.core.controllers.UiApiCompatibility

/**
 * The compatibility check for whichever server this app has saved: it follows the "server_url"
 * host preference, so one instance serves every server chosen in the picker, and [forget] drops
 * the kept answers on a server change. Outcomes go to [observer] (the diagnostics log).
 */
internal class AndroidUiApiCompatibilityTether(
   context: Context,
   observer: (RequestOutcome) -> Unit = {},
) : UiApiCompatibility("", true, observer) {
   private val preferences = context.getSharedPreferences("host", Context.MODE_PRIVATE)

   override val currentServer: String
      get() = preferences.getString("server_url", null).orEmpty()
}
