package com.alnero.qqq.frontend.android.mobileapp.ui

import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (where the view model's coroutines resume) until a node matches. */
internal fun ComposeContentTestRule.waitFor(matcher: SemanticsMatcher)
{
   val deadline = System.currentTimeMillis() + 20_000
   while(onAllNodes(matcher).fetchSemanticsNodes().isEmpty())
   {
      check(System.currentTimeMillis() < deadline) { "no node (${matcher.description}) in time" }
      shadowOf(Looper.getMainLooper()).idle()
      waitForIdle()
      Thread.sleep(5)
   }
}

/** Fills in and sends the password form. */
internal fun ComposeContentTestRule.signInWithPassword(userName: String = "jane", password: String = "stand-in-pass-1")
{
   waitFor(hasTestTag("login.userName"))
   onNodeWithTag("login.userName").performTextInput(userName)
   onNodeWithTag("login.password").performTextInput(password)
   onNodeWithTag("login.signIn").performClick()
}

/** Opens the navigation drawer from the top bar's menu icon. */
internal fun ComposeContentTestRule.openDrawer()
{
   waitFor(hasTestTag("topBar.menuIcon"))
   onNodeWithTag("topBar.menuIcon").performClick()
   waitForIdle()
}
