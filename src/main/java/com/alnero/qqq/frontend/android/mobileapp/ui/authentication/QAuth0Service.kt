package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

import com.auth0.android.Auth0
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.Auth0AuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.BaseAuthenticationMetaData
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.LoadState
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/*******************************************************************************
 ** builds the auth0 SDK's account object from the server's auth0 metadata
 *******************************************************************************/
object QAuth0Service
{
   /**
    * The callback scheme handed to the SDK's web authentication; it must equal the
    * build's auth0Scheme manifest placeholder.
    */
   const val scheme = "https"

   /**
    * Throws IllegalStateException when the loaded metadata is not auth0's; the callers
    * turn that into a failed sign-in (or sign-out).
    */
   fun makeAuth0Instance(qViewModel: QViewModel): Auth0
   {
      val metaData = (qViewModel.authenticationMetaDataLoadState as? LoadState.Success<BaseAuthenticationMetaData>)?.value as? Auth0AuthenticationMetaData
         ?: throw IllegalStateException("The server's authentication is not Auth0.")
      return Auth0(metaData.values.clientId, metaData.values.baseUrl)
   }
}
