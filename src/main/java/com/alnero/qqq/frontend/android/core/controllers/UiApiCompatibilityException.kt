/*
 * Compatibility failure typed as IOException, so IOException handlers catch it.
 */
package com.alnero.qqq.frontend.android.core.controllers

import java.io.IOException

class UiApiCompatibilityException(message: String) : IOException(message)
