/*
 * Signs in, opens the navigation drawer from the top bar, and checks what its entries do: open an
 * app, go home, and show or hand off the diagnostics. The diagnostics dialog is checked against
 * the server URL it shows and the text it puts on the clipboard. The last test supplies a host
 * callback through LocalOpenDiagnostics instead.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.alnero.qqq.frontend.android.mobileapp.QMobileAppMain
import com.alnero.qqq.frontend.android.mobileapp.ui.openDrawer
import com.alnero.qqq.frontend.android.mobileapp.ui.signInWithPassword
import com.alnero.qqq.frontend.android.mobileapp.ui.waitFor
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ViewModelFixture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The drawer's entries and the dialogs they open, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest
{
   @get:Rule
   val rule = createComposeRule()

   private val fixture = ViewModelFixture(server)

   @Test
   fun drawerOpensAnAppAndGoesHome()
   {
      rule.setContent { QMobileAppMain(fixture.viewModel, "Scanner") }
      rule.signInWithPassword()
      rule.waitFor(hasText("Inventory"))
      rule.openDrawer()
      rule.onNodeWithTag("drawer.app:inventory").performClick()
      rule.waitFor(hasText("Stock"))
      // The top bar's title follows the app opened from the drawer.
      rule.onNodeWithTag("topAppBar.title").assert(hasText("Inventory"))
      rule.openDrawer()
      rule.onNodeWithTag("drawer.home").performClick()
      rule.waitFor(hasTestTag("topAppBar.title") and hasText("Apps"))
      // Going home leaves none of the app's screen behind.
      rule.onAllNodesWithText("Stock").assertCountEquals(0)
   }

   @Test
   fun diagnosticsDialogShowsAndCopiesTheLiveServer()
   {
      rule.setContent { QMobileAppMain(fixture.viewModel, "Scanner") }
      rule.signInWithPassword()
      rule.waitFor(hasText("Inventory"))
      rule.openDrawer()
      rule.onNodeWithTag("drawer.diagnostics").performClick()
      rule.waitFor(hasText("Copy to Clipboard"))
      // server is the URL string held by the companion, so the dialog must show the base URL the
      // fixture really uses.
      rule.onNodeWithText(server).assertExists()
      rule.onNodeWithText("northwind-stand-in").assertExists()
      rule.onNodeWithText("Copy to Clipboard").performClick()
      rule.waitForIdle()
      // The copy goes through the system clipboard service, which is read back here from the
      // application context.
      val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)
      assertTrue(clipboard.primaryClip!!.getItemAt(0).text.contains("Base URL: $server"))
      // Copying also closes the dialog.
      rule.onAllNodesWithText("Copy to Clipboard").assertCountEquals(0)
   }

   @Test
   fun diagnosticsEntryOpensTheHostsScreenWhenGiven()
   {
      // Counts the calls of the host's diagnostics callback.
      var hostDiagnostics = 0
      rule.setContent {
         CompositionLocalProvider(LocalOpenDiagnostics provides { hostDiagnostics++ }) { QMobileAppMain(fixture.viewModel, "Scanner") }
      }
      // No sign-in is done here: the menu icon and the drawer can be reached from the sign-in
      // screen.
      rule.openDrawer()
      rule.onNodeWithTag("drawer.diagnostics").performClick()
      rule.waitForIdle()
      assertEquals(1, hostDiagnostics)
      // The host's screen is used instead of the built-in dialog, exactly once.
      rule.onAllNodesWithText("Copy to Clipboard").assertCountEquals(0)
   }

   companion object
   {
      private val server by lazy { ViewModelFixture.newServer() }
   }
}
