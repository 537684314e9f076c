package io.callador.mobile.scanner

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

/** Persists the chosen server and updates the server state. */
internal class ServerPreferenceWriter(
   private val preferences: SharedPreferences,
   private val serverState: MutableState<String?>
) : (String) -> Unit {
   override fun invoke(value: String) {
      // apply writes asynchronously, so the state updates without waiting for the disk write.
      preferences.edit().putString("server_url", value).apply()
      serverState.value = value
   }
}
