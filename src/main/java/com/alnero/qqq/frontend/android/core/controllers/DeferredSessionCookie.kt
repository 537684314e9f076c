package com.alnero.qqq.frontend.android.core.controllers

/**
 * Declares no members or constructor parameters, so every instance carries no state.
 */
class DeferredSessionCookie
