/*
 * Checks that a sign-in which finishes after a newer one has started leaves the newer session in
 * place. The outer exchangeAuthentication gets a login lambda that runs a second, complete prepare
 * and exchange as another user before it returns its own result. The older result therefore
 * arrives last, and the test expects it to be dropped on the client and refused by the server.
 */
package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** QViewModel's sign-in against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class QViewModelTest
{
   private val fixture = ViewModelFixture(server)
   private val viewModel = fixture.viewModel

   @Test
   fun supersededSignInLeavesTheCurrentSessionAlone() = runBlocking {
      // The value from prepareAuthentication ties this attempt to the exchangeAuthentication call
      // below; !! requires one.
      val superseded = viewModel.prepareAuthentication()!!
      var supersededSession = ""
      viewModel.exchangeAuthentication({
         val late = viewModel.qqqRepository.loginWithPassword("omar", "stand-in-pass-2")!!
         // The late session's uuid is kept so the server can be asked about it after the
         // exchanges.
         supersededSession = late.uuid!!
         // meanwhile a newer sign-in completes
         val current = viewModel.prepareAuthentication()!!
         // The inner exchange completes fully as jane before the outer lambda returns omar's
         // login.
         viewModel.exchangeAuthentication({ viewModel.qqqRepository.loginWithPassword("jane", "stand-in-pass-1")!! }, current, null)
         late
      }, superseded, null)
      assertTrue(viewModel.isAuthenticated)
      assertEquals("Jane Carter", viewModel.sessionUserFullName)
      // serverAccepts uses a separate repository, so the view model's own state does not affect
      // the answer. The current session must be accepted and the superseded one refused.
      assertTrue(fixture.serverAccepts(viewModel.sessionUUID))
      assertFalse(fixture.serverAccepts(supersededSession))
   }

   companion object
   {
      private val server by lazy { ViewModelFixture.newServer() }
   }
}
