/*
 * Builds a QViewModel over a QAppContainer for one server URL, with an in-memory preferences store
 * and a list of popup messages. The constructor blocks until the authentication metadata and the
 * stored settings have both loaded. Tests then call signIn, which also waits for the instance
 * metadata; storedSession, which reads back what the settings repository saved; or serverAccepts,
 * which probes a session with a separate repository. The companion starts servers: a default
 * QqqStubServer, or one whose authentication-metadata route answers with AUTH_0 values.
 */
package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.alnero.qqq.frontend.android.core.controllers.NetworkQQQRepository
import com.alnero.qqq.frontend.android.core.controllers.UiApiException
import com.alnero.qqq.frontend.android.core.model.Environment
import com.alnero.qqq.frontend.android.mobileapp.container.PopNotificationContainer
import com.alnero.qqq.frontend.android.mobileapp.container.QAppContainer
import com.alnero.qqq.frontend.android.mobileapp.data.MockPreferencesDataStore
import com.alnero.qqq.frontend.android.mobileapp.data.SettingsRepository
import com.alnero.qqq.frontend.android.mobileapp.ui.awaitRunning
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import stubs.qqq.QqqStubServer
import stubs.qqq.Route

/** A QViewModel built as the host builds it, against its own stand-in server (fresh data per test class). */
internal class ViewModelFixture(val server: String)
{
   /**
    * The same store backs the container's settings repository and storedSession, so reads see what
    * the view model wrote.
    */
   val store = MockPreferencesDataStore()
   /**
    * Every popup message the view model raises is appended here.
    */
   val notices = mutableListOf<String>()
   val viewModel: QViewModel

   init
   {
      // availableEnvironments is set on the companion, so each new fixture replaces it with a
      // single environment for its own server.
      QAppContainer.availableEnvironments = listOf(Environment("stand-in", server))
      val container = QAppContainer(server, { SettingsRepository(store, server) }, ApplicationProvider.getApplicationContext<Application>(), sessionTokenProvider = { null })
      // The third lambda returns metadata unchanged. The fourth rethrows whatever it is handed, so
      // such errors fail the test instead of being handled.
      viewModel = QViewModel(container, PopNotificationContainer { notices += it }, { metadata, _ -> metadata }, { throw it })
      // Only both states being LoadState.Success ends this wait.
      awaitRunning { viewModel.authenticationMetaDataLoadState is LoadState.Success && viewModel.initialLoadFromDataStoreLoadState is LoadState.Success }
   }

   fun signIn(userName: String = "jane", password: String = "stand-in-pass-1")
   {
      viewModel.logInWithPassword(userName, password)
      // Authentication alone is not enough: the wait also requires the instance metadata to have
      // loaded.
      awaitRunning { viewModel.isAuthenticated && viewModel.qInstanceLoadState is LoadState.Success }
   }

   /**
    * A new SettingsRepository over the shared store reads what the view model's repository saved.
    */
   fun storedSession() = runBlocking { SettingsRepository(store, server).read() }

   /** Whether the server still accepts the session, asked by a repository of its own. */
   fun serverAccepts(session: String): Boolean = runBlocking {
      // A repository of its own, so probing a session never changes the view model's session.
      val repository = NetworkQQQRepository(server = server)
      repository.setSessionUUID(session)
      try
      {
         // The metadata call serves only as an authenticated request; its result is ignored.
         repository.getMetaData("qqq-android", "1", "test", "1")
         true
      }
      catch(e: UiApiException)
      {
         // Only HTTP 401 counts as a refused session; any other API error propagates and fails the
         // test.
         if(e.httpStatus != 401) throw e
         false
      }
   }

   companion object
   {
      fun newServer(): String = QqqStubServer().start()

      /** A fresh stand-in whose authentication metadata names an Auth0 tenant. */
      fun auth0Server(): QqqStubServer = QqqStubServer().apply {
         // The route is inserted at index 0, ahead of the routes the server already has. It is
         // public, so it answers without a session.
         routes.add(0, Route("GET", "authentication-metadata", public = true) {
            buildJsonObject {
               put("type", "AUTH_0"); put("name", "auth0")
               put("values", buildJsonObject { put("clientId", "stand-in"); put("baseUrl", "https://tenant.auth0.example/"); put("audience", "https://qqq.example/") })
            }
         })
      }
   }
}
