package com.alnero.qqq.frontend.android.mobileapp.ui.records

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Each call returns a new state holder whose value starts at -1 (every section collapsed).
 */
internal object RecordScreenGroupState : () -> MutableState<Int> {
   override fun invoke() = mutableStateOf(-1)
}
