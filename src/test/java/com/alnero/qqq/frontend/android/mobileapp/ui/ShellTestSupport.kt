package com.alnero.qqq.frontend.android.mobileapp.ui

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.toSize
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import androidx.test.ext.junit.rules.ActivityScenarioRule
import java.time.Duration
import kotlinx.coroutines.test.StandardTestDispatcher
import org.robolectric.Shadows.shadowOf

/**
 * The compose rule for activity [A], with its composition's coroutines on a standard test dispatcher: they run on the
 * main thread alone, as on a device. On the rule's default (unconfined) one, a coroutine that a worker resumed, after
 * withContext(Dispatchers.IO), ran on that worker, and the frame it asked for ran there too when the main thread's
 * clock passed it at that moment, composing off the main thread.
 */
@OptIn(ExperimentalTestApi::class)
internal inline fun <reified A : ComponentActivity> createMainThreadComposeRule(): AndroidComposeTestRule<ActivityScenarioRule<A>, A>
{
   IdlingRegistry.getInstance().run { if(GlobalStateApplier !in resources) register(GlobalStateApplier) }
   return createAndroidComposeRule<A>(StandardTestDispatcher())
}

/**
 * Applies state written outside a composition each time the test waits for idle, as Compose's own applier does on a
 * device's main thread: that one posts to the main looper, and once Robolectric drops the post between tests it never
 * posts again.
 */
internal object GlobalStateApplier : IdlingResource
{
   override fun getName() = "global snapshot applier"
   override fun isIdleNow() = true.also { Snapshot.sendApplyNotifications() }
   override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) = Unit
}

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

/**
 * Scrolls the node into its scrolling parent's view, as performScrollTo does, for a rule from
 * createMainThreadComposeRule: the scroll runs on the composition's dispatcher, so time passes between the steps
 * (performScrollTo would wait for it for ever).
 */
internal fun SemanticsNodeInteraction.scrollIntoView(rule: ComposeTestRule) = apply {
   awaitRunning(rule) {
      val node = fetchSemanticsNode()
      val scrollable = generateSequence(node.parent) { it.parent }.first { SemanticsActions.ScrollBy in it.config }
      val viewport = scrollable.boundsInRoot
      val bounds = Rect(node.positionInRoot, node.size.toSize())
      val dy = maxOf(0f, bounds.bottom - viewport.bottom) + minOf(0f, bounds.top - viewport.top)
      if(dy != 0f) scrollable.config[SemanticsActions.ScrollBy].action?.invoke(0f, dy)
      dy == 0f
   }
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
