package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import net.openid.appauth.AuthorizationManagementActivity

/**
 * Forwards matching OAuth callbacks to AppAuth and always finishes itself, so it never stays on
 * the back stack.
 */
class OAuth2RedirectActivity : Activity() {
   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      val data = intent.data
      if (intent.action == Intent.ACTION_VIEW && data != null && isOAuth2Callback(data.toString(), packageName)) {
         // Ignore callbacks with repeated parameters.
         if (listOf("state", "code", "error").any { data.getQueryParameters(it).size > 1 }) {
            finish()
            return
         }
         val state = data.getQueryParameter("state")
         // Forward only when a state is present and not both code and error are set.
         if (!state.isNullOrBlank() && (data.getQueryParameter("code") == null || data.getQueryParameter("error") == null)) {
            startActivity(AuthorizationManagementActivity.createResponseHandlingIntent(this, data))
         }
      }
      // Runs for every intent, including rejected ones, so nothing is ever shown.
      finish()
   }
}
