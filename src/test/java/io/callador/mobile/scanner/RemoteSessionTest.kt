package io.callador.mobile.scanner

import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alnero.qqq.frontend.android.mobileapp.ui.awaitRunning
import com.alnero.qqq.frontend.android.mobileapp.ui.createMainThreadComposeRule
import com.alnero.qqq.frontend.android.mobileapp.ui.scrollIntoView
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
class RemoteSessionTest {
   private val compose = createMainThreadComposeRule<ScannerActivity>()

   @get:Rule
   val rules: TestRule = RuleChain.outerRule { base, _ -> HostDeviceFixture.chooseServer(); base }.around(compose)

   /** Real pixels: Compose draws the app into the frame, on a phone-sized screen. */
   @Test
   @GraphicsMode(GraphicsMode.Mode.NATIVE)
   @Config(qualifiers = "w411dp-h891dp")
   fun heartbeatCarriesAnAppContentFrameAndSignOutEndsTheSession() {
      val host = HostDeviceFixture(compose)
      val id = host.signInApproved()
      host.devices.openViewer(id)
      host.waitForText("Screen being viewed by an administrator", 30_000)
      // Polls for up to 30 s until some session of this device holds a frame; single below then
      // requires exactly one such session.
      awaitRunning(compose, 30_000) { host.devices.sessionsOf(id).any { it.frames.isNotEmpty() } }
      val session = host.devices.sessionsOf(id).single { it.frames.isNotEmpty() }
      assertEquals("APP_CONTENT", session.frames.first().captureMode)

      host.openSettings()
      compose.onNodeWithText("Sign out").scrollIntoView(compose).performClick()
      // The session object fetched above is polled, so the server must record the sign-out on that
      // same object.
      awaitRunning(compose) { session.endedReason != null }
      assertEquals("SIGN_OUT", session.endedReason)
   }

   @Test
   fun locationFixAppearsInTheNextHeartbeat() {
      val context = ApplicationProvider.getApplicationContext<Context>()
      val locations = shadowOf(context.getSystemService(LocationManager::class.java))
      // Location and the GPS provider are both switched on before sign-in; the fix itself comes
      // later from simulateLocation.
      locations.setLocationEnabled(true)
      locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
      val host = HostDeviceFixture(compose)
      val id = host.signInApproved()
      // Waits for a session first, so the fix is injected after the device has a session to report
      // into.
      awaitRunning(compose) { host.devices.sessionsOf(id).isNotEmpty() }

      locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
         latitude = 52.37; longitude = 4.89; accuracy = 12f; time = System.currentTimeMillis()
      })
      awaitRunning(compose) {
         (host.devices.sessionsOf(id).single().lastScreen["location"] as? JsonObject)?.get("status") == JsonPrimitive("AVAILABLE")
      }
      val fix = (host.devices.sessionsOf(id).single().lastScreen["location"] as JsonObject)["fix"] as JsonObject
      // toString of a JSON number gives its literal, "52.37". Accuracy 12f may print as "12" or
      // "12.0", hence startsWith.
      assertEquals("52.37", fix["latitude"].toString())
      assertTrue(fix["accuracyMeters"].toString().startsWith("12"))
   }
}
