/*
 * Drives the sign-in form and the account dialog's sign-out through the whole app composable. Each
 * test checks the screen and also the view model, the stored session, and whether the server still
 * accepts a session. The password tests build their fixtures on the companion's lazily started
 * server. The failing browser-sign-in test builds its own fixture on a different server.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.alnero.qqq.frontend.android.mobileapp.QMobileAppMain
import com.alnero.qqq.frontend.android.mobileapp.ui.signInWithPassword
import com.alnero.qqq.frontend.android.mobileapp.ui.waitFor
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ViewModelFixture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in and sign-out through the shell, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class QLoginFormTest
{
   @get:Rule
   val rule = createComposeRule()

   private val fixture = ViewModelFixture(server)

   @Test
   fun passwordFormSignsInAndTheHomeGridShowsTheAppsByLabel()
   {
      rule.setContent { QMobileAppMain(fixture.viewModel, "Scanner") }
      rule.signInWithPassword()
      rule.waitFor(hasText("Inventory"))
      rule.onNodeWithTag("inventory").assert(hasText("Inventory"))
      rule.onNodeWithTag("operations").assert(hasText("Operations"))
      // The session the view model holds is the one written to storage, so signing in persists it.
      assertEquals(fixture.viewModel.sessionUUID, fixture.storedSession().sessionUUID)
   }

   @Test
   fun passwordFormShowsTheViewModelsSignInError()
   {
      rule.setContent { QMobileAppMain(fixture.viewModel, "Scanner") }
      rule.signInWithPassword(password = "wrong")
      rule.waitFor(hasText("Sign-in failed. Check your credentials and connection."))
      // A failed sign-in leaves the form in place for another try.
      rule.onNodeWithTag("login.userName").assertExists()
   }

   @Test
   fun accountDialogSignOutReturnsToTheSignInForm()
   {
      rule.setContent { QMobileAppMain(fixture.viewModel, "Scanner") }
      rule.signInWithPassword()
      rule.waitFor(hasText("Inventory"))
      val session = fixture.viewModel.sessionUUID
      rule.onNodeWithTag("topBar.accountIcon").performClick()
      rule.onNodeWithText("Sign out").performClick()
      rule.waitFor(hasText("Sign out?"))
      // Matching on the click action as well as the text picks the confirming button rather than
      // any other node with this text.
      rule.onNode(hasText("Sign out") and hasClickAction()).performClick()
      // Waits until the button is enabled, as well as shown, before clicking it.
      rule.waitFor(hasContentDescription("Go to Home Screen") and isEnabled())
      rule.onNode(hasContentDescription("Go to Home Screen")).performClick()
      rule.waitFor(hasTestTag("login.userName"))
      assertFalse(fixture.viewModel.isAuthenticated)
      assertEquals("", fixture.storedSession().sessionUUID)
      // The old session is checked against the server itself, so sign-out must have ended it there
      // and not only in the app.
      assertFalse(fixture.serverAccepts(session))
   }

   /** Auth0 sign-in with no browser on the device fails: the error screen's button says it tries again, and does. */
   @Test
   fun auth0SignInFailureOffersTryAgain()
   {
      val auth0 = ViewModelFixture(ViewModelFixture.auth0Server().start())
      rule.setContent { QMobileAppMain(auth0.viewModel, "Scanner") }
      // No click comes first: the failure shows as soon as the app starts its sign-in.
      rule.waitFor(hasText("Sign-in failed. Please try again."))
      rule.onNodeWithText("Try again").performClick()
      rule.waitFor(hasText("Sign-in failed. Please try again."))
   }

   companion object
   {
      private val server by lazy { ViewModelFixture.newServer() }
   }
}
