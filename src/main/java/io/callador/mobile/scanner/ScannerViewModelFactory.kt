/*
 * Builds a QViewModel for one server. It hashes the server string to name a preferences DataStore
 * file, then reuses or creates that DataStore in a shared per-server map. It also wires a network
 * repository whose request outcomes go to diagnostics and whose requests carry device credentials
 * only for this server.
 */
package io.callador.mobile.scanner

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.alnero.qqq.frontend.android.core.controllers.NetworkQQQRepository
import com.alnero.qqq.frontend.android.core.controllers.UiApiCompatibility
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

import java.security.MessageDigest

/**
 * Creates the QViewModel backed by QQQ's network repository and a preferences DataStore shared
 * per server, with the server's SHA-256 hash naming the DataStore file.
 */
internal class ScannerViewModelFactory(
   private val server: String,
   private val diagnostics: DiagnosticLog,
   private val compatibility: UiApiCompatibility,
   private val activity: ScannerActivity,
   private val credentials: DeviceCredentials
) : ViewModelProvider.Factory {
   @Suppress("UNCHECKED_CAST")
   override fun <T : ViewModel> create(modelClass: Class<T>): T {
      val digest = MessageDigest.getInstance("SHA-256")
      // Each byte becomes two hex digits, so the hash is 64 characters.
      val hash = digest.digest(server.toByteArray())
         .joinToString(separator = "", transform = HexByteFormatter)
      // getOrPut creates the DataStore only the first time a server string is seen, so later view
      // models for the same server share one instance and one file.
      val dataStore = ScannerActivity.storesByServer.getOrPut(server) {
         PreferenceDataStoreFactory.create(
            produceFile = SessionDataStoreFile(activity, hash)
         )
      }
      val repository = NetworkQQQRepository(
         server = server,
         requestHandler = NativeRequestHandler(diagnostics),
         uiApiCompatibility = compatibility,
         headersForServer = CredentialsForServer(server, credentials)
      )
      return QViewModel(repository, dataStore).also {
         it.supportedCustomWidgetTypes = setOf("SCANNER", "RECORD_FILES_CAPTURE")
      } as T
   }
}
