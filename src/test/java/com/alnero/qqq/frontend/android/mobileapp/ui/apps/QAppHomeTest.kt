/*
 * Signs in with the password form, opens the inventory app from its home tile, and leaves it with
 * the system back button. It then opens a process from the app's screen. After each step it waits
 * for the text or title that step leads to.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.apps

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.alnero.qqq.frontend.android.mobileapp.QMobileAppMain
import com.alnero.qqq.frontend.android.mobileapp.ui.signInWithPassword
import com.alnero.qqq.frontend.android.mobileapp.ui.waitFor
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.ViewModelFixture
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home grid's tiles, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class QAppHomeTest
{
   // This is an Android compose rule rather than a plain one because the test needs rule.activity
   // to reach its back-pressed dispatcher.
   @get:Rule
   val rule = createAndroidComposeRule<ComponentActivity>()

   private val fixture = ViewModelFixture(server)

   @Test
   fun appTileOpensTheAppBackReturnsHomeAndAProcessTileOpensTheProcess()
   {
      rule.setContent { QMobileAppMain(fixture.viewModel, "Scanner") }
      rule.signInWithPassword()
      rule.waitFor(hasTestTag("inventory"))
      rule.onNodeWithTag("inventory").performClick()
      rule.waitFor(hasText("Stock"))
      // the system back button goes back through the navigator, whose title follows
      rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
      rule.waitFor(hasTestTag("topAppBar.title") and hasText("Apps"))
      // The home grid is back, so the same tile opens the app again before the process tile is
      // tried.
      rule.onNodeWithTag("inventory").performClick()
      rule.waitFor(hasText("Stock"))
      rule.onNodeWithTag("adjustInventory").performClick()
      // The process counts as open only when the top bar's title reads its label, not when that
      // text appears anywhere.
      rule.waitFor(hasTestTag("topAppBar.title") and hasText("Adjust inventory"))
   }

   companion object
   {
      private val server by lazy { ViewModelFixture.newServer() }
   }
}
