/*
 * Tests the host shell through ScannerActivity: server URL picker validation and saving, prefill
 * from managed configuration, offering a managed server that differs from the saved one, the
 * status bar, the diagnostics log, the orientation setting and the status wallpaper. Before the
 * activity starts, a rule chain clears every per-server DataStore left in this JVM. It then
 * applies the test method's OnDevice annotation, saving a fresh server or setting a managed server
 * URL in the app restrictions. Tests without OnDevice start at the picker with nothing saved.
 */
package io.callador.mobile.scanner

import android.content.Context
import android.content.RestrictionsManager
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import androidx.datastore.preferences.core.edit
import com.alnero.qqq.frontend.android.mobileapp.ui.createMainThreadComposeRule
import com.alnero.qqq.frontend.android.mobileapp.ui.scrollIntoView
import kotlinx.coroutines.runBlocking

/** The host shell through ScannerActivity: server picker, managed server, status bar, diagnostics, orientation, wallpaper. */
@RunWith(AndroidJUnit4::class)
class HostShellTest {
   /**
    * Kept out of the rule list itself so the RuleChain can order it after the setup rule.
    */
   private val compose = createMainThreadComposeRule<ScannerActivity>()

   /** What a test's device holds before the app starts: a managed server URL, and a fresh stand-in as the saved server. */
   @Retention(AnnotationRetention.RUNTIME)
   annotation class OnDevice(val managedServer: String = "", val standInSaved: Boolean = false)

   /**
    * The outer lambda runs before the compose rule launches the activity, so stores, saved server
    * and restrictions are set before the app reads them.
    */
   @get:Rule
   val rules: TestRule = RuleChain.outerRule { base, description ->
      // The per-server stores outlive a test in this JVM (one DataStore per file per process): no signed-in session carries over.
      runCatching { runBlocking { ScannerActivity.storesByServer.values.forEach { store -> store.edit { it.clear() } } } }
      // The annotation is read from the test method, which works only because OnDevice has runtime
      // retention. With no annotation nothing more is set up.
      description.getAnnotation(OnDevice::class.java)?.let { device ->
         if (device.standInSaved) HostDeviceFixture.chooseServer()
         // An empty managedServer sets no restriction; otherwise the URL goes into the
         // restrictions bundle under MANAGED_SERVER_URL.
         if (device.managedServer.isNotEmpty()) shadowOf(ApplicationProvider.getApplicationContext<Context>().getSystemService(RestrictionsManager::class.java))
            .setApplicationRestrictions(Bundle().apply { putString(MANAGED_SERVER_URL, device.managedServer) })
      }
      base
   }.around(compose)

   /**
    * A fixture is made only for its waiting helper; these tests need no sign-in.
    */
   private fun waitForText(text: String) = HostDeviceFixture(compose).waitForText(text)

   private fun typeServer(url: String) {
      // performTextReplacement replaces the whole field, so successive calls do not add to earlier
      // text.
      compose.onNodeWithText("Server URL").performTextReplacement(url)
      compose.onNodeWithText("Continue").performClick()
   }

   @Test
   fun pickerRejectsHttpAndPathsAndSavesAGoodUrl() {
      typeServer("http://qqq.example")
      compose.onNodeWithText("Use an HTTPS server URL.").assertExists()
      typeServer("https://qqq.example/app")
      compose.onNodeWithText("Use the server origin without a path.").assertExists()
      val preferences = compose.activity.getSharedPreferences("host", Context.MODE_PRIVATE)
      // Neither rejected URL was saved.
      assertNull(preferences.getString("server_url", null))
      typeServer("https://QQQ.Example:8443")
      assertEquals("https://qqq.example:8443/", preferences.getString("server_url", null))
   }

   @Test
   @OnDevice(managedServer = "https://managed.example")
   fun pickerIsPrefilledWithTheManagedServer() {
      // The managed URL shows normalized, with a trailing slash.
      compose.onNodeWithText("https://managed.example/").assertExists()
      compose.onNodeWithText("Your administrator configured this server. Review it, then connect.").assertExists()
   }

   @Test
   @OnDevice(managedServer = "https://managed.example", standInSaved = true)
   fun aDifferentSavedServerOffersTheManagedOne() {
      val host = HostDeviceFixture(compose)
      host.signInApproved()
      host.openSettings()
      // The saved server is a fresh server's URL, so the managed one differs and the settings
      // dialog offers it.
      host.waitForText("Your administrator configured a different server: https://managed.example/")
      // below the settings dialog's fold on the default screen
      compose.onNodeWithText("Use managed server").scrollIntoView(compose).performClick()
      // Choosing it returns to the picker, prefilled with the managed URL.
      host.waitForText("Connect QQQ Mobile")
      compose.onNodeWithText("https://managed.example/").assertExists()
   }

   @Test
   @OnDevice(standInSaved = true)
   fun statusBarShowsTheBrandAndConnected() {
      waitForText("Northwind Stock (stand-in)")
      waitForText("Connected")
   }

   // tall enough for the rows below the connection summary and the controls
   @Test
   @Config(qualifiers = "w360dp-h1400dp")
   @OnDevice(standInSaved = true)
   fun diagnosticsListsARequestAndClearEmptiesIt() {
      waitForText("Connected")
      // Clicking the connection status opens the diagnostics, which list the compatibility check
      // as a request.
      compose.onNodeWithText("Connected").performClick()
      waitForText("Server compatibility checked")
      compose.onNodeWithText("Clear").performClick()
      waitForText("No activity recorded yet.")
   }

   @Test
   @OnDevice(standInSaved = true)
   fun orientationSettingStoresAndAppliesTheChoice() {
      val host = HostDeviceFixture(compose)
      host.signInApproved()
      host.openSettings()
      compose.onNodeWithText("Landscape").performClick()
      // The choice is both stored, as read back by OrientationPolicy.read, and applied to the
      // activity's requested orientation.
      assertEquals(OrientationPolicy.LANDSCAPE, OrientationPolicy.read(compose.activity))
      assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, compose.activity.requestedOrientation)
   }

   @Test
   fun wallpaperEngineDrawsTheSignedInLines() {
      // The sign-in event records brand, version, user name and host, and the wallpaper engine
      // later draws from them.
      HostBrand("Northwind", "#1E6B52").onSignInEvent(compose.activity, BuildConfig.VERSION_NAME, "Jane Carter", "qqq.example")
      val service = Robolectric.setupService(QqqStatusWallpaperService::class.java)
      val engine = service.onCreateEngine() as QqqStatusWallpaperService.StatusEngine
      // The engine draws onto a 480 by 800 bitmap and returns a frame holding its header and text
      // lines.
      val frame = engine.draw(Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)), WallpaperContext.HOME)
      assertEquals("Northwind", frame.header)
      // Only the first two lines are checked; any lines after them are not asserted.
      assertEquals(listOf("Signed in: Jane Carter", "Server: qqq.example"), frame.lines.take(2))
   }
}
