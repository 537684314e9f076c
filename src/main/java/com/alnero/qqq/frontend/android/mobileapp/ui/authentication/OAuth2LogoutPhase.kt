package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

/**
 * Names the stages of a logout, from IDLE to FINISHED.
 */
enum class OAuth2LogoutPhase { IDLE, PREPARING, BROWSER, FINISHED }
