package com.alnero.qqq.frontend.android.mobileapp.ui

import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Lets the app run as on a device until the condition holds: each round passes time with the wall clock on the main
 * looper (where the view model's coroutines and the host's callbacks resume) and on Compose's clock, so delays,
 * heartbeats and leases come due. On a timeout the failure says [failure].
 */
internal fun awaitRunning(rule: ComposeTestRule? = null, timeoutMillis: Long = 20_000, failure: () -> String = { "condition not met in time" }, condition: () -> Boolean)
{
   var last = System.currentTimeMillis()
   val deadline = last + timeoutMillis
   while(!condition())
   {
      val now = System.currentTimeMillis()
      check(now < deadline, failure)
      // at least as fast as the wall clock
      passTime(rule, maxOf(20, now - last))
      last = now
      Thread.sleep(5)
   }
}

/** Moves the main looper's and Compose's clocks on by [millis], running what comes due, and lets the composition settle. */
internal fun passTime(rule: ComposeTestRule?, millis: Long)
{
   shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
   rule?.mainClock?.advanceTimeBy(millis)
   rule?.waitForIdle()
}

/** Runs the app until a node matches. */
internal fun ComposeTestRule.waitFor(matcher: SemanticsMatcher) =
   awaitRunning(this, failure = { "no node (${matcher.description}) in time" }) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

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
