package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.content.ContextCompat
import com.alnero.qqq.frontend.android.mobileapp.ui.QNavigator
import com.alnero.qqq.frontend.android.mobileapp.ui.LocalNavigationBackAction
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

////////////////////////////////////////////////////////////////////////////////
// show a top app bar
////////////////////////////////////////////////////////////////////////////////
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QTopAppBar(
  qViewModel: QViewModel,
  defaultTitle: String = "A QQQ Android Application",
  navMenuCallback: (() -> Unit)? = null,
  qNavigator: QNavigator? = null,
  showNetworkDialog: Boolean = true,
  accountOpenState: MutableState<Boolean>? = null
)
{
   // an 'internal state' version of this boolean, used when no state is passed in
   val accountOpen = accountOpenState ?: remember() { mutableStateOf(false) }

   // Host override hook for the top-bar back chevron; null when no host
   // provides one. When non-null, it becomes the back chevron's action
   // below, replacing qNavigator::popStack.
   val navigationBackAction = LocalNavigationBackAction.current

   // Whether the current screen may show business chrome: authenticated (and
   // not signing out) AND a host that has business navigation enabled
   // (LocalBusinessNavigationEnabled). When false, the title shows the default
   // (or caller-provided) title instead of the business breadcrumb, and the
   // back chevron is suppressed.
   val authenticated = qViewModel.isAuthenticated && !qViewModel.isLogoutRequested
   val showBusinessChrome = authenticated && LocalBusinessNavigationEnabled.current

   // close the account dialog once a logout is requested
   LaunchedEffect(qViewModel.isLogoutRequested)
   {
      // The effect reruns on both transitions of the logout flag, so this check makes it only
      // close the account dialog and never reopen it.
      if(qViewModel.isLogoutRequested)
      {
         accountOpen.value = false
      }
   }

   ////////////////////////////////////////////////////////////////////
   // first determine the title to use for the bar                   //
   // it's the last entry of the navigator's title stack (or "Apps"),//
   // unless business chrome isn't shown, then it's the default title//
   ////////////////////////////////////////////////////////////////////
   val titleStack = qNavigator?.titleStack
   val title = if(showBusinessChrome)
   {
      // An empty or missing title stack falls back to "Apps".
      titleStack?.lastOrNull() ?: "Apps"
   }
   else
   {
      // Without business chrome the navigator's titles are ignored, even if the stack is not
      // empty.
      defaultTitle
   }

   ////////////////////////////////////////////////////////
   // the bar's colors - primary container as background //
   ////////////////////////////////////////////////////////
   val wrappingColors = TopAppBarDefaults.topAppBarColors(
      containerColor = MaterialTheme.colorScheme.primaryContainer
   )

   //////////////////////////////
   // in the middle: the title //
   //////////////////////////////
   val middleContentFunc = @Composable { Text(
      text = title,
      modifier = Modifier.testTag("topAppBar.title"),
      overflow = TextOverflow.Ellipsis,
      maxLines = 1
   ) }

   //////////////////////////////////////////////////
   // left side content: nav menu and back buttons //
   //////////////////////////////////////////////////
   val leftSideContentFunc = @Composable {

      Row(
         horizontalArrangement = Arrangement.Start,
         verticalAlignment = Alignment.Top,
      ) {
         // The menu button depends only on the callback, so it shows even when the user is not
         // authenticated.
         if (navMenuCallback != null
         )
         {
            IconButton(
               onClick = navMenuCallback,
               modifier = Modifier.testTag("topBar.menuIcon")
            )
            {
               Icon(
                  imageVector = Icons.Filled.Menu,
                  contentDescription = null
               )
            }
         }
         ////////////////////////////////////////////////////////////
         // SHOW UP ARROW - when business chrome is shown and the  //
         // navigator isn't at home; it pops a stack level.        //
         ////////////////////////////////////////////////////////////
         if(showBusinessChrome && (qNavigator != null && !qNavigator.atHome))
         {
            ///////////////////////////////////////////////////////////
            // a host override takes the action when present -       //
            // otherwise the navigator's own pop.                    //
            ///////////////////////////////////////////////////////////
            IconButton(onClick = navigationBackAction ?: qNavigator::popStack
            )
            {
               Icon(
                  imageVector = Icons.Filled.ArrowBack,
                  contentDescription = null
               )
            }
         }
      }
   }

   ////////////////////////////////////////////////
   // the right side content: the account button //
   ////////////////////////////////////////////////
   val rightSideContentFunc: @Composable RowScope.() -> Unit = {
      IconButton(
         onClick = {
            accountOpen.value = true
         },
         modifier = Modifier.testTag("topBar.accountIcon")
      )
      {
         Icon(Icons.Filled.AccountCircle, null)
      }
   }

   //////////////////////////////////
   // now put them all on the bar: //
   //////////////////////////////////
   TopAppBar(
      title = middleContentFunc,
      navigationIcon = leftSideContentFunc,
      actions = rightSideContentFunc,
      colors = wrappingColors
   )

   ////////////////////////////////////////////////////////
   // if the account-menu dialog should be opened, do so //
   ////////////////////////////////////////////////////////
   if (accountOpen.value)
   {
      // Dismissing writes false to the shared state, so a caller that passed accountOpenState also
      // sees the dialog close.
      AccountDialog(qViewModel, {
         accountOpen.value = false
      })
   }

   ////////////////////////////////////////////
   // wire in an internet connectivity check //
   ////////////////////////////////////////////
   if (showNetworkDialog)
   {
      // A false flag skips both the dialog and the connectivity callback registration.
      NetworkConnectionDialog(qViewModel)
   }
}

@Composable
private fun NetworkConnectionDialog(model: QViewModel)
{
   // This starts as true, so the no-network dialog stays hidden until a callback reports a loss.
   val networkAvailable = remember{ mutableStateOf(true)}

   // The cast throws if no ConnectivityManager is returned, so the composable requires one.
   val connectivityManager = ContextCompat.getSystemService(LocalContext.current, ConnectivityManager::class.java) as ConnectivityManager
   // Keyed on the manager, so the callback is registered once per manager and not again on each
   // recomposition.
   DisposableEffect(connectivityManager)
   {
      ////////////////////////////////////////////////////////////////////////////////////////////////
      // dedupe network-id churn: only a real available/lost transition changes the state           //
      ////////////////////////////////////////////////////////////////////////////////////////////////
      val dedupe = NetworkPresence()

      // A fresh NetworkPresence comes with each registration, so its tracking starts empty
      // whenever the effect restarts.
      val networkCallback = object : ConnectivityManager.NetworkCallback()
      {
         override fun onAvailable(network: Network)
         {
            // The state is taken from NetworkPresence rather than set to true, so the result of
            // one callback depends on the networks seen before it.
            networkAvailable.value = dedupe.onAvailable(network.getNetworkHandle())
         }

         override fun onLost(network: Network)
         {
            // Losing one network sets whatever NetworkPresence returns, not plain false.
            networkAvailable.value = dedupe.onLost(network.getNetworkHandle())
         }
      }

      // The request requires the internet capability and matches Wi-Fi or cellular transport.
      // Networks on any other transport never reach these callbacks.
      val request = NetworkRequest.Builder()
         .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
         .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
         .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
         .build()

      connectivityManager.registerNetworkCallback(request, networkCallback)

      onDispose {
         // Unregistering here keeps the callback from outliving this composable and writing into
         // dropped state.
         connectivityManager.unregisterNetworkCallback(networkCallback)
      }
   }

   // The dialog shows only while the last deduped transition reported no network.
   if (!networkAvailable.value)
   {
      NoNetworkDialog(model)
   }
}
