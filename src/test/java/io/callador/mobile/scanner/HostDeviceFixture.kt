package io.callador.mobile.scanner

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.Signature
import android.net.Uri
import androidx.activity.ComponentActivity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.alnero.qqq.frontend.android.mobileapp.ui.authentication.OAuth2RedirectActivity
import com.alnero.qqq.frontend.android.mobileapp.ui.awaitRunning
import com.alnero.qqq.frontend.android.mobileapp.ui.signInWithPassword
import java.net.HttpURLConnection
import java.net.URL
import net.openid.appauth.AuthorizationManagementActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.qqq.DeviceRoutes
import stubs.qqq.QqqStubServer

/**
 * ScannerActivity on a device set up for the stand-in server: signs in as jane, walks the device gate and opens the
 * app's screens. This file also holds the parts of those outside the app that the tests and the start run
 * (StartScanner) play: the stand-in's administrator (through [devices]), the Zebra handheld and the browser.
 */
internal class HostDeviceFixture(private val rule: AndroidComposeTestRule<ActivityScenarioRule<ScannerActivity>, ScannerActivity>) {
   val devices: DeviceRoutes get() = server.devices

   companion object {
      private var chosen: QqqStubServer? = null
      val server: QqqStubServer get() = chosen!!
      lateinit var url: String
         private set

      /**
       * Before the activity starts: a fresh stand-in with the device routes and data, started, and (with [save]) the
       * chosen server, so the app opens at its sign-in. A new server (new URL) per test keeps the process-wide
       * per-server caches apart.
       */
      fun chooseServer(fresh: QqqStubServer = QqqStubServer(), save: Boolean = true) {
         chosen?.stop()
         url = fresh.start()
         chosen = fresh
         val context = ApplicationProvider.getApplicationContext<Context>()
         if (save) context.getSharedPreferences("host", Context.MODE_PRIVATE).edit().putString("server_url", url).commit()
         // Location permission as granted earlier on this device, so no permission dialog opens.
         shadowOf(context as android.app.Application)
            .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
         // As on a device without managed configuration: an empty bundle, not null.
         shadowOf(context.getSystemService(android.content.RestrictionsManager::class.java))
            .setApplicationRestrictions(android.os.Bundle())
      }

      /** The device as a Zebra handheld: the EMDK library and its system service, whose scans EmdkDevice feeds. */
      fun zebraHandheld() {
         val packages = shadowOf(ApplicationProvider.getApplicationContext<Context>().packageManager)
         packages.addSystemSharedLibraryName("com.symbol.emdk")
         val emdk = ApplicationInfo().apply { packageName = "com.symbol.emdk.emdkservice"; flags = ApplicationInfo.FLAG_SYSTEM; enabled = true }
         packages.installPackage(PackageInfo().apply { packageName = emdk.packageName; applicationInfo = emdk })
         packages.addOrUpdateService(ServiceInfo().apply {
            packageName = emdk.packageName; name = "com.symbol.emdk.emdkservice.EMDKService"; applicationInfo = emdk; enabled = true
         })
      }
   }

   /** This device's id on the chosen server (null before it has registered). */
   fun deviceId(): String? =
      rule.activity.getSharedPreferences("device-" + url.sha256().take(16), Context.MODE_PRIVATE).getString("deviceId", null)

   /** Runs the app until a text shows; on a timeout the failure shows the screen's texts. */
   fun waitForText(text: String, timeoutMillis: Long = 20_000) =
      awaitRunning(rule, timeoutMillis, { "\"$text\" did not appear; " + screen() }) {
         rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
      }

   private fun screen() = "the screen shows:\n" + rule.onAllNodes(isRoot(), useUnmergedTree = true).printToString(Int.MAX_VALUE)

   /** Signs in and waits for the pending gate; answers this device's id. */
   fun signInPending(): String {
      rule.signInWithPassword()
      waitForText("An administrator must approve this device")
      return deviceId()!!
   }

   /** Signs in, has the device approved and checks again; answers the device id. */
   fun signInApproved(): String {
      val id = signInPending()
      devices.approve(id)
      rule.onNodeWithText("Check again").performClick()
      awaitRunning(rule) { rule.onAllNodesWithText("Device approval").fetchSemanticsNodes().isEmpty() }
      return id
   }

   /** Opens an app's tile on the home grid, then one of its table or process tiles (tiles are tagged with their names). */
   fun openProcess(app: String, process: String) {
      for (tag in listOf(app, process)) {
         awaitRunning(rule) { rule.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }
         rule.onNode(hasTestTag(tag)).performClick()
      }
   }

   /**
    * Clicks the on-screen element showing this text, or an icon of this description or tag, a clickable one first (the
    * drawer keeps off-screen copies of names).
    */
   fun clickShown(text: String) {
      val showing = hasText(text) or hasContentDescription(text) or hasTestTag(text)
      var shown: Pair<SemanticsNode, Boolean>? = null
      awaitRunning(rule, failure = { "nothing shows \"$text\"; " + screen() }) {
         shown = listOf(showing and hasClickAction() to false, showing to true).firstNotNullOfOrNull { (matcher, unmerged) ->
            rule.onAllNodes(matcher, unmerged).fetchSemanticsNodes().firstOrNull { it.boundsInRoot.left >= 0f }?.to(unmerged)
         }
         shown != null
      }
      val (node, unmerged) = shown!!
      rule.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }, unmerged).performClick()
   }

   /** The settings dialog with the host's device panel, through the drawer. */
   fun openSettings() {
      rule.onNode(hasTestTag("topBar.menuIcon")).performClick()
      waitForText("Settings")
      rule.onNodeWithText("Settings").performClick()
      waitForText("Device permissions")
   }
}

/** A browser app on the device, as AppAuth looks for one (any app that views http and https links). */
internal fun installBrowser()
{
   val browser = ComponentName("org.example.browser", "org.example.browser.BrowserActivity")
   val packages = shadowOf(ApplicationProvider.getApplicationContext<Context>().packageManager)
   packages.addActivityIfNotPresent(browser)
   packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
      addCategory(Intent.CATEGORY_DEFAULT)
      addCategory(Intent.CATEGORY_BROWSABLE)
      addDataScheme("http")
      addDataScheme("https")
   })
   packages.getInternalMutablePackageInfo(browser.packageName).signatures = arrayOf(Signature("0102"))
}

/** The browser's request to the identity provider, whose answer is a redirect. */
internal fun followToRedirect(url: String): String = (URL(url).openConnection() as HttpURLConnection).run {
   instanceFollowRedirects = false
   check(responseCode == 302) { "the identity provider answered $responseCode, not a redirect" }
   getHeaderField("Location")
}

/**
 * Plays the browser for the browser sign-in or sign-out the app just opened: runs the AppAuth activity the app
 * started for a result, opens the browser URL it asks for, lets [browse] turn that URL into the provider's redirect
 * (null: the user backs out of the browser), hands the redirect to OAuth2RedirectActivity and returns the result to
 * the app.
 */
internal fun AndroidComposeTestRule<*, out ComponentActivity>.playBrowser(browse: (String) -> String? = ::followToRedirect)
{
   awaitRunning(this, failure = { "the app opened no browser sign-in or sign-out" }) { shadowOf(activity).peekNextStartedActivityForResult() != null }
   val started = shadowOf(activity).nextStartedActivityForResult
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
   activity.activityResultRegistry.dispatchResult(started.requestCode, answer.resultCode, answer.resultIntent)
   // The browser's and the redirect's starts are recorded too: the next browser run starts afresh.
   while(shadowOf(activity).nextStartedActivityForResult != null || shadowOf(activity).nextStartedActivity != null) continue
}
