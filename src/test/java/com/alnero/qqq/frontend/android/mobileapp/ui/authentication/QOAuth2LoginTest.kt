/*
 * Runs the browser sign-in and the company sign-out end to end. The test taps the app's button,
 * then playBrowser follows what the app opened and delivers the provider's redirect. The
 * assertions check the view model and the server's sessions. Each test gets a fresh fixture on a
 * new server in OAuth2 mode. Tests that expect the browser to open call installBrowser before
 * showApp; the one that skips it sees the unavailable message instead.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.alnero.qqq.frontend.android.mobileapp.QMobileAppMain
import com.alnero.qqq.frontend.android.mobileapp.ui.awaitRunning
import com.alnero.qqq.frontend.android.mobileapp.ui.waitFor
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ViewModelFixture
import io.callador.mobile.scanner.followToRedirect
import io.callador.mobile.scanner.installBrowser
import io.callador.mobile.scanner.playBrowser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.qqq.QqqStubServer

/**
 * Browser sign-in and company sign-out through the library's screens, against the stand-in server in OAuth2 mode and
 * its stand-in identity provider. The test plays the browser: it follows the URL the app opens and hands the
 * provider's redirect to OAuth2RedirectActivity.
 */
@RunWith(RobolectricTestRunner::class)
class QOAuth2LoginTest
{
   @get:Rule
   val rule = createAndroidComposeRule<ComponentActivity>()

   // Built per test instance, so each test has its own server and no session carries over between
   // tests.
   private val fixture = ViewModelFixture(QqqStubServer(auth = "oauth2").start())

   private fun showApp(companySignOut: Boolean = false)
   {
      rule.setContent {
         // LocalCompanySignOutEnabled decides whether the account dialog may offer company
         // sign-out; it stays false unless a test passes true.
         CompositionLocalProvider(LocalCompanySignOutEnabled provides companySignOut) { QMobileAppMain(fixture.viewModel, "Scanner") }
      }
      // Waits until the sign-in button is enabled, so each test's first click can take effect.
      rule.waitFor(hasTestTag("oauth2.signIn") and isEnabled())
   }

   private fun signIn()
   {
      rule.onNodeWithTag("oauth2.signIn").performClick()
      rule.playBrowser()
      rule.waitFor(hasText("Inventory"))
   }

   @Test
   fun browserSignInCompletesAndTheAppsShow()
   {
      installBrowser()
      showApp()
      signIn()
      rule.onNodeWithTag("operations").assertExists()
      assertEquals("Jane Carter", fixture.viewModel.sessionUserFullName)
      assertTrue(fixture.serverAccepts(fixture.viewModel.sessionUUID))
   }

   @Test
   fun aRedirectWithTheWrongStateShowsTheSignInErrorAndCreatesNoSession()
   {
      installBrowser()
      showApp()
      rule.onNodeWithTag("oauth2.signIn").performClick()
      // The regex rewrites only the state parameter's value, up to the next ampersand, in the
      // redirect the provider answers with, and leaves the rest of the URL as it was.
      rule.playBrowser { url -> followToRedirect(url).replace(Regex("state=[^&]+"), "state=not-the-state-that-was-sent") }
      // AppAuth turns away an answer whose state is not the request's: the sign-in ends unfinished.
      rule.waitFor(hasText("Sign-in was cancelled or could not be completed. Please try again."))
      rule.onNodeWithTag("oauth2.signIn").assertExists()
      assertFalse(fixture.viewModel.isAuthenticated)
      assertEquals("", fixture.viewModel.sessionUUID)
   }

   @Test
   fun withoutABrowserTheSignInSaysItIsUnavailable()
   {
      // Without installBrowser the app finds no browser for its sign-in.
      showApp()
      rule.onNodeWithTag("oauth2.signIn").performClick()
      rule.waitFor(hasText("Browser sign-in is unavailable. Check your connection, browser and server configuration."))
      assertFalse(fixture.viewModel.isAuthenticated)
   }

   @Test
   fun companySignOutEndsTheServerSessionAndReturnsToTheSignInScreen()
   {
      installBrowser()
      showApp(companySignOut = true)
      signIn()
      val session = fixture.viewModel.sessionUUID
      rule.onNodeWithTag("topBar.accountIcon").performClick()
      // The dialog offers company sign-out once the server has confirmed it supports native logout.
      val checked = System.currentTimeMillis() + 1_000
      awaitRunning(rule) { System.currentTimeMillis() > checked }
      rule.onNodeWithText("Sign out").performClick()
      rule.waitFor(hasText("Sign out of company") and hasClickAction())
      rule.onNode(hasText("Sign out of company") and hasClickAction()).performClick()
      rule.playBrowser()
      rule.waitFor(hasText("You have been signed out of your organization."))
      // The server no longer accepts the session that was live before the company sign-out.
      assertFalse(fixture.serverAccepts(session))
      rule.onNode(hasText("Return to QQQ Login") and isEnabled()).performClick()
      rule.waitFor(hasTestTag("oauth2.signIn"))
   }
}
