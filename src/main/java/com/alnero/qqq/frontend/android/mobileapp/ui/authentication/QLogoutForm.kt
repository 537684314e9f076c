/*
 * Renders the sign-out screen and picks a logout path: a company logout binding on the view model
 * takes priority over everything else; otherwise the authentication metadata type decides. Auth0
 * metadata hands off to its own composable. Table-based, OAuth2 and fully anonymous metadata start
 * the view model's logOut and show a status message with a button back to login. Any other
 * metadata type shows a red error text naming its class.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Login
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.alnero.qqq.frontend.android.core.model.metadata.authentication.Auth0AuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.BaseAuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.FullyAnonymousAuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.OAuth2AuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.TableBasedAuthenticationMetaData
import com.alnero.qqq.frontend.android.mobileapp.ui.common.FullSizedAllCenteredColumn
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

@Composable
fun QLogoutForm(qViewModel: QViewModel, authenticationMetaData: BaseAuthenticationMetaData, modifier: Modifier = Modifier)
{
   ///////////////////////////////////////////////////////////////////////////////
   // if we have a companyLogout binding, then use that instead of anything else //
   ///////////////////////////////////////////////////////////////////////////////
   qViewModel.companyLogoutBinding?.let { logoutBinding ->
      QOAuth2Logout(qViewModel, logoutBinding)
      // Returning here keeps the metadata-based branches out of composition whenever a binding
      // exists.
      return
   }

   when(authenticationMetaData)
   {
      is Auth0AuthenticationMetaData -> QAuth0Logout(qViewModel, modifier)

      is TableBasedAuthenticationMetaData,
      is OAuth2AuthenticationMetaData,
      is FullyAnonymousAuthenticationMetaData ->
      {
         // The constant key makes logOut launch once when this branch enters composition, not
         // again on each recomposition.
         LaunchedEffect(true) {
            qViewModel.logOut()
         }
         FullSizedAllCenteredColumn()
         {
            val logoutMessage = qViewModel.logoutMessage
            // An empty logout message falls back to the placeholder text.
            Text(text = logoutMessage.ifEmpty { "Signing out\u2026" }, modifier = Modifier.padding(bottom = 16.dp))
            // Disabled while logout is in progress, so login cannot be requested partway through
            // signing out.
            Button(onClick = { qViewModel.requestLogin() }, enabled = !qViewModel.logoutInProgress)
            {
               Icon(Icons.Filled.Login, "Go to Home Screen")
            }
         }
      }

      else -> Text("Error: Unrecognized AuthenticationMetaData type: " + authenticationMetaData::class.java.simpleName, color = Color.Red)
   }
}
