/*
 * Each call creates a new, separate mutable String state whose starting value is an empty string.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TableScreenFilterFieldState : () -> MutableState<String> {
   override fun invoke() = mutableStateOf("")
}
