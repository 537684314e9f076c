/*
 * Each call creates a new, separate mutable Int state that starts at 0.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object RelatedRecordsOffsetState : () -> MutableState<Int> {
   override fun invoke() = mutableStateOf(0)
}
