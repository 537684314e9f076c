/*
 * Gates the app behind authentication: while the data-store load or the authentication metadata
 * load is unfinished or failed, a load view with a retry action is shown. Once loaded, the view
 * model's flags pick the logout form, the application, or the login form.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.alnero.qqq.frontend.android.core.model.metadata.authentication.BaseAuthenticationMetaData
import com.alnero.qqq.frontend.android.mobileapp.ui.QNavigator
import com.alnero.qqq.frontend.android.mobileapp.ui.LocalAuthenticatedContent
import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.QApplicationWrapper
import com.alnero.qqq.frontend.android.mobileapp.ui.utils.LoadStateView
import com.alnero.qqq.frontend.android.mobileapp.ui.utils.Reloader
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.LoadState
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

@Composable
fun QAuthenticationWrapper(qViewModel: QViewModel, modifier: Modifier = Modifier, navigator: QNavigator? = null)
{
   val isAuthenticated = qViewModel.isAuthenticated;
   val authenticationMetaDataLoadState = qViewModel.authenticationMetaDataLoadState;
   val loadStates = listOf(qViewModel.initialLoadFromDataStoreLoadState, authenticationMetaDataLoadState);

   Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start)
   {
      LoadStateView(
         loadStates,
         modifier,
         reloader = Reloader("Try again") { qViewModel.reInitAfterFailure() },
         loadingLabel = "Authenticating app environment: " + qViewModel.environment.label)
      {
         // The cast requires this block to run only when the metadata load is a Success; any other
         // state here would throw a ClassCastException.
         val authenticationMetaData = (authenticationMetaDataLoadState as LoadState.Success<BaseAuthenticationMetaData>).value
         // Logout is checked before authentication, so a requested logout shows the logout form
         // even while the user is still authenticated.
         if(qViewModel.isLogoutRequested)
         {
            QLogoutForm(qViewModel, authenticationMetaData);
         }
         else if(isAuthenticated)
         {
            // The application goes in as content to whatever composable the
            // LocalAuthenticatedContent composition local currently holds.
            LocalAuthenticatedContent.current(qViewModel, {
               QApplicationWrapper(qViewModel, Modifier, navigator);
            })
         }
         else
         {
            QLoginForm(qViewModel, authenticationMetaData)
         }
      }
   }
}
