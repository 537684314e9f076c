package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ViewModelFixture.Companion.await
import com.alnero.qqq.frontend.android.mobileapp.data.SettingsRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in and sign-out of QViewModel against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class QViewModelTest
{
   private val fixture = ViewModelFixture(server)
   private val viewModel = fixture.viewModel

   @Test
   fun passwordSignInSetsTheSessionAndLoadsTheInstance()
   {
      fixture.signIn()
      assertEquals("Jane Carter", viewModel.sessionUserFullName)
      assertEquals(viewModel.sessionUUID, fixture.storedSession().sessionUUID)
      assertEquals("northwind-stand-in", viewModel.qInstance?.name)
   }

   @Test
   fun wrongPasswordGivesTheSignInError()
   {
      viewModel.logInWithPassword("jane", "wrong")
      await { viewModel.manageSessionLoadState is LoadState.Error }
      assertEquals("Sign-in failed. Check your credentials and connection.", (viewModel.manageSessionLoadState as LoadState.Error).message)
      assertFalse(viewModel.isAuthenticated)
      assertEquals("", fixture.storedSession().sessionUUID)
   }

   @Test
   fun signOutClearsTheStoredSession()
   {
      fixture.signIn()
      val session = viewModel.sessionUUID
      viewModel.requestLogout()
      viewModel.logOut()
      await { !viewModel.logoutInProgress }
      assertFalse(viewModel.isAuthenticated)
      assertEquals(SettingsRepository.StoredSession("", ""), fixture.storedSession())
      assertFalse(fixture.serverAccepts(session))
   }

   @Test
   fun supersededSignInLeavesTheCurrentSessionAlone() = runBlocking {
      val superseded = viewModel.prepareAuthentication()!!
      var supersededSession = ""
      viewModel.exchangeAuthentication({
         val late = viewModel.qqqRepository.loginWithPassword("omar", "stand-in-pass-2")!!
         supersededSession = late.uuid!!
         // meanwhile a newer sign-in completes
         val current = viewModel.prepareAuthentication()!!
         viewModel.exchangeAuthentication({ viewModel.qqqRepository.loginWithPassword("jane", "stand-in-pass-1")!! }, current, null)
         late
      }, superseded, null)
      assertTrue(viewModel.isAuthenticated)
      assertEquals("Jane Carter", viewModel.sessionUserFullName)
      assertTrue(fixture.serverAccepts(viewModel.sessionUUID))
      assertFalse(fixture.serverAccepts(supersededSession))
   }

   companion object
   {
      private val server by lazy { ViewModelFixture.newServer() }
   }
}
