package com.alnero.qqq.frontend.android.core.controllers

/**
 * Begins and ends with a slash; MOBILE_SCANNERS_PATH repeats this prefix in full.
 */
const val BASE_PATH = "/qqq/v1/"
