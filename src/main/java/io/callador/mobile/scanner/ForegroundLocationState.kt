/*
 * Holds foreground location status as Compose snapshot state, so composables reading any field
 * recompose when it changes.
 */
package io.callador.mobile.scanner

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ForegroundLocationState {
    var report by mutableStateOf(LocationReport())
    var permissionRevision by mutableStateOf(0)
    var enabled by mutableStateOf(true)
    var permitted by mutableStateOf(false)
    var precise by mutableStateOf(false)
    var providersEnabled by mutableStateOf(false)
    var active by mutableStateOf(false)
    /**
     * This is a plain property, not observable state, and its default handler ignores the value.
     */
    var setEnabled: (Boolean) -> Unit = {}
}
