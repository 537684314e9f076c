/*
 * Signs the user out when shown: an effect keyed to the view model runs the local logout, then,
 * only if this screen wins the claim, starts the Auth0 provider logout through the ambient browser
 * helper. The provider outcome lands in remembered state shown under the view model's own logout
 * message.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.alnero.qqq.frontend.android.mobileapp.ui.common.FullSizedAllCenteredColumn
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel
import kotlinx.coroutines.launch

@Composable
fun QAuth0Logout(qViewModel: QViewModel, modifier: Modifier = Modifier)
{
   val context = LocalContext.current
   val browser = LocalAuth0Browser.current
   val coroutineScope = rememberCoroutineScope()
   // Stays at this text if the claim is lost, since neither callback nor catch then runs.
   val providerMessage = remember { mutableStateOf("Provider sign-out has not been confirmed.") }

   // Reruns only when a different view model is passed; logOut runs before the claim, so each
   // screen instance clears local state.
   LaunchedEffect(qViewModel)
   {
      qViewModel.logOut()
      // only one screen instance may start the provider-side logout
      if(!qViewModel.claimAuth0ProviderLogout())
      {
         return@LaunchedEffect
      }

      val callback = object : Callback<Void?, AuthenticationException>
      {
         override fun onFailure(error: AuthenticationException)
         {
            coroutineScope.launch { providerMessage.value = "Provider sign-out could not be confirmed. Your provider may still be signed in." }
         }

         override fun onSuccess(result: Void?)
         {
            coroutineScope.launch { providerMessage.value = "Provider sign-out confirmed." }
         }
      }

      try
      {
         browser.logout(context, QAuth0Service.makeAuth0Instance(qViewModel), QAuth0Service.scheme, callback)
      }
      catch(ignored: Exception)
      {
         providerMessage.value = "Provider sign-out could not be started."
      }
   }

   FullSizedAllCenteredColumn(modifier = modifier)
   {
      Text(qViewModel.logoutMessage.ifBlank { "Signing out…" })
      Text(providerMessage.value)
      // Disabled while the view model reports logout in progress.
      Button(onClick = { qViewModel.requestLogin() }, enabled = !qViewModel.logoutInProgress) { Text("Back to Sign In") }
   }
}
