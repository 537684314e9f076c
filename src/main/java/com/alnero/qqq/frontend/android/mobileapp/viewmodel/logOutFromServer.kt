/*
 * Ends the server session, through providerLogout when given; true unless it throws.
 */
package com.alnero.qqq.frontend.android.mobileapp.viewmodel

internal suspend fun QViewModel.logOutFromServer(providerLogout: (suspend () -> Unit)?): Boolean {
   if(providerLogout == null) qqqRepository.logout() else providerLogout()
   return true
}
