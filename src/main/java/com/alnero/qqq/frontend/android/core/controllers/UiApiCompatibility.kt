package com.alnero.qqq.frontend.android.core.controllers

internal const val ANDROID_CLIENT = "android/qqq-mobile"
/**
 * Spells out BASE_PATH's "/qqq/v1/" prefix rather than joining it.
 */
internal const val MOBILE_SCANNERS_PATH = "/qqq/v1/qbit/mobile-scanners"
