package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.alnero.qqq.frontend.android.core.controllers.NetworkQQQRepository
import com.alnero.qqq.frontend.android.core.controllers.UiApiException
import com.alnero.qqq.frontend.android.core.model.Environment
import com.alnero.qqq.frontend.android.mobileapp.container.PopNotificationContainer
import com.alnero.qqq.frontend.android.mobileapp.container.QAppContainer
import com.alnero.qqq.frontend.android.mobileapp.data.MockPreferencesDataStore
import com.alnero.qqq.frontend.android.mobileapp.data.SettingsRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import stubs.qqq.QqqStubServer

/** A QViewModel built as the host builds it, against its own stand-in server (fresh data per test class). */
internal class ViewModelFixture(val server: String)
{
   val store = MockPreferencesDataStore()
   val notices = mutableListOf<String>()
   val viewModel: QViewModel

   init
   {
      QAppContainer.availableEnvironments = listOf(Environment("stand-in", server))
      val container = QAppContainer(server, { SettingsRepository(store, server) }, ApplicationProvider.getApplicationContext<Application>(), sessionTokenProvider = { null })
      viewModel = QViewModel(container, PopNotificationContainer { notices += it }, { metadata, _ -> metadata }, { throw it })
      await { viewModel.authenticationMetaDataLoadState is LoadState.Success && viewModel.initialLoadFromDataStoreLoadState is LoadState.Success }
   }

   fun signIn(userName: String = "jane", password: String = "stand-in-pass-1")
   {
      viewModel.logInWithPassword(userName, password)
      await { viewModel.isAuthenticated && viewModel.qInstanceLoadState is LoadState.Success }
   }

   fun storedSession() = runBlocking { SettingsRepository(store, server).read() }

   /** Whether the server still accepts the session, asked by a repository of its own. */
   fun serverAccepts(session: String): Boolean = runBlocking {
      val repository = NetworkQQQRepository(server = server)
      repository.setSessionUUID(session)
      try
      {
         repository.getMetaData("qqq-android", "1", "test", "1")
         true
      }
      catch(e: UiApiException)
      {
         if(e.httpStatus != 401) throw e
         false
      }
   }

   companion object
   {
      fun newServer(): String = QqqStubServer().start()

      /** Runs the main looper (where the view model's coroutines resume) until the condition holds. */
      fun await(condition: () -> Boolean)
      {
         val deadline = System.currentTimeMillis() + 20_000
         while(!condition())
         {
            check(System.currentTimeMillis() < deadline) { "condition not met in time" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
         }
      }
   }
}
