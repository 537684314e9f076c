package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.auth0.android.provider.WebAuthProvider
import com.auth0.android.result.Credentials

/**
 * The browser step of auth0 sign-in and sign-out.
 */
interface Auth0Browser
{
   fun login(context: Context, auth0: Auth0, audience: String?, scheme: String, callback: Callback<Credentials, AuthenticationException>)

   fun logout(context: Context, auth0: Auth0, scheme: String, callback: Callback<Void?, AuthenticationException>)
}

/**
 * Runs both steps through the auth0 SDK's web authentication; a blank audience is left out.
 */
object Auth0WebAuthBrowser : Auth0Browser
{
   override fun login(context: Context, auth0: Auth0, audience: String?, scheme: String, callback: Callback<Credentials, AuthenticationException>)
   {
      val builder = WebAuthProvider.login(auth0).withScheme(scheme)
      if(!audience.isNullOrBlank())
      {
         builder.withAudience(audience)
      }
      builder.start(context, callback)
   }

   override fun logout(context: Context, auth0: Auth0, scheme: String, callback: Callback<Void?, AuthenticationException>)
   {
      WebAuthProvider.logout(auth0).withScheme(scheme).start(context, callback)
   }
}

/**
 * Defaults to the SDK's web authentication; providing this local replaces the browser.
 */
val LocalAuth0Browser = staticCompositionLocalOf<Auth0Browser> { Auth0WebAuthBrowser }
