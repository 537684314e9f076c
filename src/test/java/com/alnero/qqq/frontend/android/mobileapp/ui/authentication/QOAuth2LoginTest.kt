package com.alnero.qqq.frontend.android.mobileapp.ui.authentication

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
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
import com.alnero.qqq.frontend.android.mobileapp.ui.waitFor
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ViewModelFixture
import java.net.HttpURLConnection
import java.net.URL
import net.openid.appauth.AuthorizationManagementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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

   private val fixture = ViewModelFixture(QqqStubServer(auth = "oauth2").start())

   /** A browser on the device, as AppAuth looks for one (any app that views http and https links). */
   private fun installBrowser()
   {
      val browser = ComponentName("org.example.browser", "org.example.browser.BrowserActivity")
      val packages = shadowOf(rule.activity.packageManager)
      packages.addActivityIfNotPresent(browser)
      packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
         addCategory(Intent.CATEGORY_DEFAULT)
         addCategory(Intent.CATEGORY_BROWSABLE)
         addDataScheme("http")
         addDataScheme("https")
      })
      packages.getInternalMutablePackageInfo(browser.packageName).signatures = arrayOf(Signature("0102"))
   }

   private fun showApp(companySignOut: Boolean = false)
   {
      rule.setContent {
         CompositionLocalProvider(LocalCompanySignOutEnabled provides companySignOut) { QMobileAppMain(fixture.viewModel, "Scanner") }
      }
      rule.waitFor(hasTestTag("oauth2.signIn") and isEnabled())
   }

   /**
    * Runs the AppAuth activity the app started for a result, opens the browser URL it asks for, lets [browse] turn
    * that URL into the provider's redirect (null: the user backs out of the browser) and returns the result to the app.
    */
   private fun playBrowser(browse: (String) -> String?)
   {
      idleUntil { shadowOf(rule.activity).peekNextStartedActivityForResult() != null }
      val started = shadowOf(rule.activity).nextStartedActivityForResult
      val management = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, started.intent)
      // The theme AppAuth's own manifest gives it (library manifests are not merged into this build's).
      management.get().setTheme(net.openid.appauth.R.style.Theme_AppCompat_Translucent_NoTitleBar)
      management.setup()
      val url = requireNotNull(shadowOf(management.get()).nextStartedActivity?.data) { "AppAuth opened no browser" }
      management.pause().stop()
      browse(url.toString())?.let { redirect ->
         Robolectric.buildActivity(OAuth2RedirectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).create()
         management.newIntent(requireNotNull(shadowOf(management.get()).nextStartedActivity) { "the redirect was not forwarded" })
      }
      management.restart().resume()
      val answer = shadowOf(management.get())
      rule.activity.activityResultRegistry.dispatchResult(started.requestCode, answer.resultCode, answer.resultIntent)
      // The browser's and the redirect's starts are recorded too: the next browser run starts afresh.
      while(shadowOf(rule.activity).nextStartedActivityForResult != null || shadowOf(rule.activity).nextStartedActivity != null) continue
   }

   /** Runs the main looper and the composition until the condition holds (or, with none, for a second). */
   private fun idleUntil(condition: (() -> Boolean)? = null)
   {
      val deadline = System.currentTimeMillis() + if(condition == null) 1_000 else 20_000
      while(condition?.invoke() != true)
      {
         if(System.currentTimeMillis() > deadline) { check(condition == null) { "condition not met in time" }; return }
         shadowOf(Looper.getMainLooper()).idle()
         rule.waitForIdle()
         Thread.sleep(5)
      }
   }

   /** The browser's request to the identity provider, whose answer is a redirect. */
   private fun follow(url: String): String = (URL(url).openConnection() as HttpURLConnection).run {
      instanceFollowRedirects = false
      assertEquals(302, responseCode)
      getHeaderField("Location")
   }

   private fun signIn()
   {
      rule.onNodeWithTag("oauth2.signIn").performClick()
      playBrowser(::follow)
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
      playBrowser { url -> follow(url).replace(Regex("state=[^&]+"), "state=not-the-state-that-was-sent") }
      // AppAuth turns away an answer whose state is not the request's: the sign-in ends unfinished.
      rule.waitFor(hasText("Sign-in was cancelled or could not be completed. Please try again."))
      rule.onNodeWithTag("oauth2.signIn").assertExists()
      assertFalse(fixture.viewModel.isAuthenticated)
      assertEquals("", fixture.viewModel.sessionUUID)
   }

   @Test
   fun withoutABrowserTheSignInSaysItIsUnavailable()
   {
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
      idleUntil()
      rule.onNodeWithText("Sign out").performClick()
      rule.waitFor(hasText("Sign out of company") and hasClickAction())
      rule.onNode(hasText("Sign out of company") and hasClickAction()).performClick()
      playBrowser(::follow)
      rule.waitFor(hasText("You have been signed out of your organization."))
      assertFalse(fixture.serverAccepts(session))
      rule.onNode(hasText("Return to QQQ Login") and isEnabled()).performClick()
      rule.waitFor(hasTestTag("oauth2.signIn"))
   }
}
