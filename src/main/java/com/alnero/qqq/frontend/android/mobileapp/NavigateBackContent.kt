/*
 * Builds a full-screen scaffold with the app bar on top and the authentication wrapper as its
 * body, and supplies the back action through a composition local so nested content can call it.
 * The permission to process input is supplied as a lambda rather than a computed value. Each call
 * therefore re-reads the drawer offset, the dialog flags and the view model state at the moment it
 * is asked. The mutable states are shared with the caller, which opens and closes them.
 */
package com.alnero.qqq.frontend.android.mobileapp

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.alnero.qqq.frontend.android.mobileapp.ui.LocalNavigationBackAction
import com.alnero.qqq.frontend.android.mobileapp.ui.LocalProcessInputAllowed
import com.alnero.qqq.frontend.android.mobileapp.ui.authentication.QAuthenticationWrapper
import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.QTopAppBar
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.TopLevelAppState

/**
 * Values that change after composition arrive as state holders or lambdas. businessReady and
 * showNetworkDialog are plain Booleans fixed at construction, so changing them needs a new
 * instance.
 */
class NavigateBackContent(
   private val navigateBack: () -> Unit,
   private val topLevelAppState: TopLevelAppState,
   private val qViewModel: QViewModel,
   private val title: String,
   private val showNetworkDialog: Boolean,
   private val accountOpen: MutableState<Boolean>,
   private val parentInputAllowed: () -> Boolean,
   private val businessReady: Boolean,
   private val drawerWidth: MutableIntState,
   private val settingsOpen: MutableState<Boolean>,
   private val diagnosticsOpen: MutableState<Boolean>,
   private val drawerActive: () -> Boolean,
): @Composable () -> Unit {
   
   @Composable override fun invoke()
   {
      CompositionLocalProvider(
         LocalNavigationBackAction provides navigateBack
      ) {
         Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = { QTopAppBar(qViewModel, title, TopAppBarMenuAction(topLevelAppState), qViewModel.qNavigator, showNetworkDialog, accountOpen) }
         ) { innerPadding ->
            Column(
               modifier = Modifier
                  .padding(innerPadding)
                  .fillMaxSize()
            ) {
               val nav = topLevelAppState.navDrawerState
               // process input is only allowed when the app is ready, signed in, and no drawer, dialog or leave request is in the way
               CompositionLocalProvider(
                  LocalProcessInputAllowed provides {
                     // The offset is read once so the infinity and NaN checks see the same value.
                     // A non-finite offset refuses input, and so does a drawer width of zero.
                     val off = nav.currentOffset
                     (parentInputAllowed()) &&
                        businessReady &&
                        qViewModel.isAuthenticated &&
                        !qViewModel.isLogoutRequested &&
                        !drawerActive() &&
                        drawerWidth.intValue > 0 &&
                        !(off.isInfinite()) && !(off.isNaN()) &&
                        !settingsOpen.value &&
                        !diagnosticsOpen.value &&
                        !accountOpen.value &&
                        qViewModel.qNavigator.leaveRequest == null
                  }
               ) {
                  // Everything composed inside this provider, the wrapper included, sees the
                  // input-permission lambda above.
                  QAuthenticationWrapper(qViewModel, modifier = Modifier.fillMaxSize(), qViewModel.qNavigator)
               }
            }
         }
      }
   }
}
