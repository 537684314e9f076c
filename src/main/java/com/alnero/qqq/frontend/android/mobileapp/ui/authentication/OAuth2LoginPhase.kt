/*
 * Names the four stages a login can be in.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

enum class OAuth2LoginPhase { READY, PREPARING, BROWSER, EXCHANGING }
