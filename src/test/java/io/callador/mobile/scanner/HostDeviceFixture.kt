package io.callador.mobile.scanner

import android.content.Context
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import stubs.qqq.DeviceRoutes
import stubs.qqq.QqqStubServer

/** Starts ScannerActivity against the stand-in server, signs in as jane and walks the device gate. */
internal class HostDeviceFixture(private val rule: AndroidComposeTestRule<ActivityScenarioRule<ScannerActivity>, ScannerActivity>) {
   val devices: DeviceRoutes get() = Companion.devices

   companion object {
      private var server: QqqStubServer? = null
      private lateinit var devices: DeviceRoutes
      private lateinit var url: String

      /**
       * Before the activity starts: a fresh stand-in with the device routes and data, as the chosen
       * server. A new server (new URL) per test keeps the process-wide per-server caches apart.
       */
      fun chooseServer() {
         server?.stop()
         val fresh = QqqStubServer()
         devices = fresh.devices
         url = fresh.start()
         server = fresh
         val context = ApplicationProvider.getApplicationContext<Context>()
         context.getSharedPreferences("host", Context.MODE_PRIVATE).edit().putString("server_url", url).commit()
         // Location permission as granted earlier on this device, so no permission dialog opens.
         org.robolectric.Shadows.shadowOf(context as android.app.Application)
            .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
         // As on a device without managed configuration: an empty bundle, not null.
         org.robolectric.Shadows.shadowOf(context.getSystemService(android.content.RestrictionsManager::class.java))
            .setApplicationRestrictions(android.os.Bundle())
      }
   }

   /** Waits for a text; on a timeout the failure shows the screen's texts. */
   fun waitForText(text: String, timeoutMillis: Long = 20_000) {
      try {
         rule.waitUntil(timeoutMillis) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
      } catch (timeout: androidx.compose.ui.test.ComposeTimeoutException) {
         throw AssertionError("\"$text\" did not appear; the screen shows:\n" + rule.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE), timeout)
      }
   }

   /**
    * Waits for the stand-in's state while the device runs as on a device: each round lets the main
    * thread run with Robolectric's clock moved on, so heartbeats, leases and callbacks come due.
    */
   fun waitWhileRunning(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
      rule.waitUntil(timeoutMillis) {
         org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
         condition()
      }
   }

   fun signIn() {
      waitForText("User name")
      rule.onNodeWithText("User name").performTextInput("jane")
      rule.onNodeWithText("Password").performTextInput("stand-in-pass-1")
      rule.onAllNodesWithText("Sign in").filterToOne(hasClickAction()).performClick()
   }

   /** Signs in and waits for the pending gate; answers this device's id. */
   fun signInPending(): String {
      signIn()
      waitForText("An administrator must approve this device")
      return rule.activity.getSharedPreferences(credentialsFile(), Context.MODE_PRIVATE).getString("deviceId", null)!!
   }

   /** Signs in, has the device approved and checks again; answers the device id. */
   fun signInApproved(): String {
      val id = signInPending()
      devices.approve(id)
      rule.onNodeWithText("Check again").performClick()
      rule.waitUntil(20_000) { rule.onAllNodesWithText("Device approval").fetchSemanticsNodes().isEmpty() }
      return id
   }

   /** Opens an app's tile on the home grid, then one of its table or process tiles (tiles are tagged with their names). */
   fun openProcess(app: String, process: String) {
      for (tag in listOf(app, process)) {
         rule.waitUntil(20_000) { rule.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }
         rule.onNode(hasTestTag(tag)).performClick()
      }
   }

   /** Clicks the on-screen node with this text (the drawer keeps off-screen copies of app and table names). */
   fun clickShown(text: String) {
      waitForText(text)
      val shown = rule.onAllNodesWithText(text).fetchSemanticsNodes().first { it.boundsInRoot.left >= 0f }
      rule.onNode(SemanticsMatcher("node ${shown.id}") { it.id == shown.id }).performClick()
   }

   /** The settings dialog with the host's device panel, through the drawer. */
   fun openSettings() {
      rule.onNode(hasTestTag("topBar.menuIcon")).performClick()
      waitForText("Settings")
      rule.onNodeWithText("Settings").performClick()
      waitForText("Device permissions")
   }

   private fun credentialsFile() = "device-" + url.sha256().take(16)
}
