package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The app shell's own state: the navigation drawer (requested open or closed) and the sign-in
 * questions the shell asks of the view model.
 */
class TopLevelAppState(private val coroutineScope: CoroutineScope, private val qViewModel: QViewModel)
{
   val navDrawerState = DrawerState(DrawerValue.Closed)

   /** True from an open request until a close request, ahead of the drawer's animation. */
   var drawerRequested by mutableStateOf(false)
      private set

   fun openNavDrawer()
   {
      drawerRequested = true
      coroutineScope.launch { navDrawerState.open() }
   }

   fun closeNavDrawer()
   {
      drawerRequested = false
      coroutineScope.launch { navDrawerState.close() }
   }

   fun isLoggedIn(): Boolean = qViewModel.isAuthenticated && !qViewModel.isLogoutRequested

   fun logOut()
   {
      qViewModel.requestLogout()
   }
}
