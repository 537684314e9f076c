package com.alnero.qqq.frontend.android.mobileapp.viewmodel

/**
 * Private to this file, so other viewmodel files cannot use it.
 */
private const val TAG = "QViewModel"
