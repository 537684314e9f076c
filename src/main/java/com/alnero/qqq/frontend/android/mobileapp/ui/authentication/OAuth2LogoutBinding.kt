/*
 * Pairs a login binding with its post-logout redirect URI.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

data class OAuth2LogoutBinding(val login: OAuth2LoginBinding, val postLogoutRedirectUri: String)
