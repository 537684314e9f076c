package com.alnero.qqq.frontend.android.core.controllers

/**
 * Measured in seconds, as the name states; 60 is one minute.
 */
internal const val METADATA_LOAD_TIMEOUT_SECONDS = 60L
