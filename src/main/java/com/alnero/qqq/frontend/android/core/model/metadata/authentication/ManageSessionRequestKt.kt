/*
 * Checks an expected nonce's format with one regex.
 */
@file:JvmName("ManageSessionRequestKt")

package com.alnero.qqq.frontend.android.core.model.metadata.authentication

import kotlin.text.Regex

/**
 * Null fails; the whole value must be 16 to 512 letters, digits, underscores or hyphens.
 */
fun isValidExpectedNonce(value: String?): Boolean = value != null && Regex("[A-Za-z0-9_-]{16,512}").matches(value)
