/*
 * Runs device screen sharing end to end under Robolectric, with three shadows standing in for the
 * system's media projection. ConsentingProjectionManager hands out a projection at consent.
 * MirroringProjection paints the capture surface blue once when a virtual display is created.
 * MirroredImage gives each image read from that surface a pixel plane built by reflection. The
 * first test signs in, waits for a server session, binds the capture service by hand, consents
 * through the activity result, starts the service and waits for DEVICE_SCREEN frames on the
 * server. The second test turns notifications off and checks that sharing is not offered.
 */
package io.callador.mobile.scanner

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionConfig
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.view.Surface
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alnero.qqq.frontend.android.mobileapp.ui.awaitRunning
import com.alnero.qqq.frontend.android.mobileapp.ui.createMainThreadComposeRule
import com.alnero.qqq.frontend.android.mobileapp.ui.scrollIntoView
import java.nio.ByteBuffer
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadow.api.Shadow

/** The system's media projection: consent gives a projection that mirrors the screen into the capture surface. */
@Implements(MediaProjectionManager::class)
class ConsentingProjectionManager {
   /**
    * Both overloads return the same plain intent, so the test finds the consent request as the
    * next activity started for a result, whichever overload the app calls.
    */
   @Implementation
   fun createScreenCaptureIntent(): Intent = Intent("test.SCREEN_CAPTURE")

   @Implementation
   fun createScreenCaptureIntent(config: MediaProjectionConfig): Intent = Intent("test.SCREEN_CAPTURE")

   /**
    * The projection is created without running its constructor; its methods are answered by
    * MirroringProjection.
    */
   @Implementation
   fun getMediaProjection(resultCode: Int, data: Intent): MediaProjection = Shadow.newInstanceOf(MediaProjection::class.java)
}

@Implements(MediaProjection::class)
class MirroringProjection {
   /**
    * Callbacks are accepted and ignored, so the app never receives a stop from the projection.
    */
   @Implementation
   fun registerCallback(callback: MediaProjection.Callback, handler: Handler?) = Unit

   @Implementation
   fun unregisterCallback(callback: MediaProjection.Callback) = Unit

   @Implementation
   fun stop() = Unit

   @Implementation
   fun createVirtualDisplay(name: String, width: Int, height: Int, dpi: Int, flags: Int, surface: Surface?,
      callback: VirtualDisplay.Callback?, handler: Handler?): VirtualDisplay {
      // A surface is required here. One blue frame is drawn and posted to it, and that frame is
      // all the capture ever receives.
      val canvas = surface!!.lockCanvas(null)
      canvas.drawColor(Color.BLUE)
      surface.unlockCanvasAndPost(canvas)
      return Shadow.newInstanceOf(VirtualDisplay::class.java)
   }
}

/**
 * The mirrored display's image as the device's buffer holds it: Robolectric's image reader counts the
 * projection's posted frames but has no pixel planes, so each image gets one RGBA plane of blue pixels.
 */
@Implements(className = "android.media.ImageReader\$SurfaceImage")
class MirroredImage : ShadowImageReader.ShadowSurfaceImage() {
   /**
    * Robolectric injects the Image being shadowed, whose width and height size the plane.
    */
   @RealObject
   private lateinit var image: Image

   @Implementation
   protected fun getPlanes(): Array<Image.Plane> {
      // Four bytes per pixel: a 480 by 800 image needs 1,536,000 bytes.
      val pixels = ByteBuffer.allocateDirect(image.width * image.height * 4)
      // Each pixel writes its four bytes in turn, so the loop fills the buffer exactly to
      // capacity.
      repeat(image.width * image.height) { pixels.put(0).put(0).put(-1).put(-1) }
      // After the puts the position is at the end, so rewinding lets readers start at the first
      // pixel.
      pixels.rewind()
      // SurfacePlane is a hidden inner class. Its constructor takes the outer image first, then
      // row stride, pixel stride and buffer, and is made accessible before use.
      val plane = Class.forName("android.media.ImageReader\$SurfaceImage\$SurfacePlane")
         .getDeclaredConstructor(image.javaClass, Int::class.java, Int::class.java, ByteBuffer::class.java)
         .apply { isAccessible = true }
      // Row stride width * 4 with pixel stride 4 means rows have no padding; for example, a
      // 480-pixel-wide row spans 1,920 bytes.
      return arrayOf(plane.newInstance(image, image.width * 4, 4, pixels) as Image.Plane)
   }
}

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ConsentingProjectionManager::class, MirroringProjection::class, MirroredImage::class])
class DeviceScreenSharingTest {
   private val compose = createMainThreadComposeRule<ScannerActivity>()

   @get:Rule
   val rules: TestRule = RuleChain.outerRule { base, _ -> HostDeviceFixture.chooseServer(); base }.around(compose)

   @Test
   fun consentStartsTheCaptureServiceAndSendsDeviceScreenFrames() {
      // Notification permission is granted up front, since the capture service needs its
      // notification.
      shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
      val host = HostDeviceFixture(compose)
      val id = host.signInApproved()
      // Sharing is only tried once the server holds a session for this device.
      awaitRunning(compose) { host.devices.sessionsOf(id).isNotEmpty() }
      // The capture service as the system runs it: created, bound through its binder, started on request.
      val application = ApplicationProvider.getApplicationContext<Application>()
      // The service is created through Robolectric, and its binder is registered so that the app's
      // bindService reaches this instance.
      val service = Robolectric.buildService(DeviceScreenCaptureService::class.java).create()
      shadowOf(application).setComponentNameAndServiceForBindService(
         ComponentName(application, DeviceScreenCaptureService::class.java), service.get().onBind(Intent()))
      host.openSettings()
      host.waitForText("Share device screen")
      compose.onNodeWithText("Share device screen").scrollIntoView(compose).performClick()
      compose.onNodeWithText("Continue").performClick()

      // The consent request the app started is answered with RESULT_OK. The shadowed manager turns
      // that answer into a projection.
      val consent = shadowOf(compose.activity).nextStartedActivityForResult
      shadowOf(compose.activity).receiveResult(consent.intent, Activity.RESULT_OK, Intent())
      // The app must have asked to start the capture service. Its onStartCommand is then run by
      // hand, because Robolectric does not run it.
      assertEquals(DeviceScreenCaptureService::class.java.name, shadowOf(application).nextStartedService.component!!.className)
      service.startCommand(0, 1)
      host.waitForText("Sharing this device screen")
      // single requires exactly one notification, the capture service's.
      val notifications = shadowOf(application.getSystemService(NotificationManager::class.java)).allNotifications
      assertEquals("QQQ device screen sharing", notifications.single().extras.getString("android.title"))

      host.devices.openViewer(id)
      // Each wait allows up to 30 seconds. The screen report must first name DEVICE_SCREEN, and
      // then at least one frame of that mode must arrive.
      awaitRunning(compose, 30_000) { host.devices.sessionsOf(id).single().lastScreen["captureMode"] == JsonPrimitive("DEVICE_SCREEN") }
      awaitRunning(compose, 30_000) { host.devices.sessionsOf(id).single().frames.any { it.captureMode == "DEVICE_SCREEN" } }
   }

   /** Notifications turned off for the app: sharing, whose service needs its notification, is not offered; enabling them is. */
   @Test
   fun notificationsTurnedOffOfferTheirEnablingInsteadOfSharing() {
      val application = ApplicationProvider.getApplicationContext<Application>()
      shadowOf(application).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
      // Notifications are disabled for the app even though the permission is granted.
      shadowOf(application.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
      val host = HostDeviceFixture(compose)
      host.signInApproved()
      host.openSettings()
      // The enabling entry shows and the share entry is absent: no node has that text.
      host.waitForText("Enable foreground-service notifications")
      compose.onAllNodesWithText("Share device screen").assertCountEquals(0)
   }
}
