package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.Auth0AuthenticationMetaData
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.BaseAuthenticationMetaData
import com.alnero.qqq.frontend.android.mobileapp.ui.common.FullScreenLoading
import com.alnero.qqq.frontend.android.mobileapp.ui.common.FullSizedAllCenteredColumn
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.LoadState
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

import kotlinx.coroutines.launch

/*******************************************************************************
 ** Compose UI handling auth0 authentication - wrapping the respective auth0 "library" -
 *******************************************************************************/
@Composable
fun QAuth0Login(qViewModel: QViewModel, modifier: Modifier = Modifier)
{
   ///////////////////////////////////////////////////////////////////////////////////////////
   // if we don't have the qqq meta data for this instance of authentication, just quit... //
   ///////////////////////////////////////////////////////////////////////////////////////////
   val auth0AuthenticationMetaData = (qViewModel.authenticationMetaDataLoadState as? LoadState.Success<BaseAuthenticationMetaData>)?.value as? Auth0AuthenticationMetaData ?: return

   ////////////////////////////////////////////////////////////////////
   // pick up some values that we need for the auth0 service to use. //
   ////////////////////////////////////////////////////////////////////
   val context = LocalContext.current
   val localAuth0Browser = LocalAuth0Browser.current
   val coroutineScope = rememberCoroutineScope()

   //////////////////////////////////////////////////////////////////////////////
   // bumping retry re-runs the login effect below (it is one of its keys)     //
   //////////////////////////////////////////////////////////////////////////////
   var retry by remember { mutableIntStateOf(0) }
   // These flags survive recomposition but reset when this composable leaves the composition.
   var authenticationFailed by remember { mutableStateOf(false) }
   var exchangingToken by remember { mutableStateOf(false) }

   // Any key change, including a bumped retry, disposes the previous effect, which cancels its
   // attempt, and then starts a fresh attempt.
   DisposableEffect(qViewModel, qViewModel.environment.baseUrl, auth0AuthenticationMetaData, retry)
   {
      ////////////////////////////////////////////////////////////////////////////////////
      // start a new authentication attempt; null means none should be started now    //
      ////////////////////////////////////////////////////////////////////////////////////
      val attempt = qViewModel.prepareAuthentication()

      // When no attempt is prepared, nothing is launched and onDispose has nothing to cancel; the
      // loading screen shows until the keys change.
      if(attempt != null)
      {
         //////////////////////////////////////////////////////////////////////////////////////////////
         // handle the auth0 result, but only if this is still the current attempt                   //
         //////////////////////////////////////////////////////////////////////////////////////////////
         val callback = object: Callback<Credentials, AuthenticationException>
         {
            override fun onFailure(error: AuthenticationException)
            {
               // Callback results are handled in the composition's scope, so they are dropped once
               // this composable leaves the composition.
               coroutineScope.launch {
                  // A failure from a superseded attempt must not flip this screen into its error
                  // state.
                  if(qViewModel.isCurrentAuthentication(attempt))
                  {
                     qViewModel.cancelAuthentication(attempt)
                     authenticationFailed = true
                  }
               }
            }

            override fun onSuccess(result: Credentials)
            {
               // A null nickname is passed on as "Unknown". Only the current attempt may start the
               // token exchange, so a late success from a disposed or retried attempt is ignored.
               coroutineScope.launch {
                  if(qViewModel.isCurrentAuthentication(attempt))
                  {
                     ///////////////////////////////////////////////////////////////////////////////////////////////////////
                     // flip a switch - so that we'd show an error if something fails while exchanging the token for qqq //
                     ///////////////////////////////////////////////////////////////////////////////////////////////////////
                     exchangingToken = true

                     ///////////////////////////////////////////////////////////////////////////////////////////////////////
                     // use the resulting access token to retrieve a qqq session                                          //
                     ///////////////////////////////////////////////////////////////////////////////////////////////////////
                     qViewModel.completeAuth0Login(attempt, result.accessToken, result.user.nickname?: "Unknown")
                  }
               }
            }
         }

         //////////////////////////////////////////////////////////////////////////////////////////////
         // launch the auth0 login; on error, cancel the attempt and reflect it in the UI            //
         //////////////////////////////////////////////////////////////////////////////////////////////
         try
         {
            localAuth0Browser.login(context, QAuth0Service.makeAuth0Instance(qViewModel), auth0AuthenticationMetaData.values.audience, QAuth0Service.scheme, callback)
         }
         catch(e: Exception)
         {
            // A synchronous failure to start the browser login would otherwise leave the attempt
            // pending and the screen on "Logging in…" indefinitely.
            qViewModel.cancelAuthentication(attempt)
            authenticationFailed = true
         }
      }

      //////////////////////////////////////////////////////////////////////////////////////////////
      // cancel the pending authentication when the keys change or this leaves the composition    //
      //////////////////////////////////////////////////////////////////////////////////////////////
      onDispose { if(attempt != null) qViewModel.cancelAuthentication(attempt) }
   }

   // The session load error only counts after the token exchange has started, so an error state
   // left from before this login doesn't show as a failed sign-in.
   if(authenticationFailed || (exchangingToken && qViewModel.manageSessionLoadState is LoadState.Error))
   {
      FullSizedAllCenteredColumn(modifier = modifier)
      {
         Text("Sign-in failed. Please try again.")
         // Both flags are cleared before retry changes; otherwise the error screen would stay up
         // while the new attempt runs.
         Button(onClick = {
            authenticationFailed = false
            exchangingToken = false
            retry++
         }) { Text("Try again") }
      }
   }
   else
   {
      // The message tracks the phase: the browser login first, then the qqq session exchange after
      // auth0 succeeds.
      FullScreenLoading(if(exchangingToken) "Creating Application Session…" else "Logging in…", modifier)
   }
}
