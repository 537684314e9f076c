/*
 * Creates integer state starting at zero, giving a new state object on every call.
 */
package io.callador.mobile.scanner

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object OffsetStateInitializer : () -> MutableState<Int> {
   override fun invoke() = mutableStateOf(0)
}
