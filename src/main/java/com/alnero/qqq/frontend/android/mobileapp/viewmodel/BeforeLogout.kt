/*
 * Declares a suspending pre-logout hook whose body performs no work.
 */
package com.alnero.qqq.frontend.android.mobileapp.viewmodel

internal suspend fun beforeLogout() {

}
