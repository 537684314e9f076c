package com.alnero.qqq.frontend.android.mobileapp.container

/**
 * Where the view model posts short notices for the user (a toast or snackbar host).
 */
fun interface PopNotificationContainer
{
   fun show(message: String)
}
