/*
 * Robolectric tests that pick a gallery image for an item's record, upload it and check the
 * saved-photos view. TestGallery serves the picked image through a content provider, and
 * uploadFromGallery drives the whole flow. That flow signs in through HostDeviceFixture, walks the
 * record's menus and answers the app's picker request with a test.gallery URI. It then uploads,
 * opens Photos and hands the fixture back so each test waits for its own expected text.
 */
package io.callador.mobile.scanner

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alnero.qqq.frontend.android.mobileapp.ui.createMainThreadComposeRule
import com.alnero.qqq.frontend.android.mobileapp.ui.waitFor
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The gallery: a JPEG at content://test.gallery/photo.jpg, and at damaged.jpg bytes that are no image. */
class TestGallery : ContentProvider() {
   override fun onCreate() = true
   override fun getType(uri: Uri) = "image/jpeg"
   /**
    * Each call rewrites the same cache file and ignores mode, always opening it read-only. A last
    * segment of "damaged.jpg" gives the 8 bytes of "no image", and any other name, such as
    * photo.jpg, gives a real JPEG.
    */
   override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
      val file = File(context!!.cacheDir, "gallery.jpg")
      // A 320 by 200 bitmap filled with one opaque colour, compressed below at quality 80.
      val bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF2266AA.toInt()) }
      file.writeBytes(if (uri.lastPathSegment == "damaged.jpg") "no image".toByteArray()
         else ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray())
      return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
   }
   /**
    * Queries get no cursor, so only openFile gives the app anything about the image.
    */
   override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
   override fun insert(uri: Uri, values: ContentValues?): Uri? = null
   override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
   override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(AndroidJUnit4::class)
class RecordPhotoTest {
   private val compose = createMainThreadComposeRule<ScannerActivity>()

   @get:Rule
   val rules: TestRule = RuleChain.outerRule { base, _ -> HostDeviceFixture.chooseServer(); base }.around(compose)

   @Test
   fun chosenPhotoUploadsAndAppearsInSavedPhotos() {
      // One successful upload is expected to show the count "1 photos".
      uploadFromGallery("Bolt M6 x 30", "photo.jpg").waitForText("1 photos")
   }

   /** A saved file that does not decode (real decoding) offers Retry instead of loading for ever. */
   @Test
   @GraphicsMode(GraphicsMode.Mode.NATIVE)
   @Config(qualifiers = "w411dp-h891dp")
   fun savedPhotoThatDoesNotDecodeOffersRetry() {
      // The provider hands over text bytes here, so decoding the saved photo has to fail.
      uploadFromGallery("Bolt M8 x 40", "damaged.jpg").waitForText("Retry")
   }

   /** Signs in, opens the item's record, uploads the gallery's [path] as its photo and opens its saved photos. */
   private fun uploadFromGallery(item: String, path: String): HostDeviceFixture {
      // Registers the provider under the authority used by the URI passed back to the app below.
      Robolectric.setupContentProvider(TestGallery::class.java, "test.gallery")
      val host = HostDeviceFixture(compose)
      host.signInApproved()
      host.openProcess("inventory", "item")
      host.clickShown(item)
      host.waitForText("More ▾")
      compose.onNodeWithText("More ▾").performClick()
      // The item stays disabled until the record's photo limits have loaded.
      compose.waitFor(hasText("Capture photo") and isEnabled())
      compose.onNodeWithText("Capture photo").performClick()
      host.waitForText("Choose image")
      compose.onNodeWithText("Choose image").performClick()

      // The intent the app started for a result stands for the picker; receiveResult matches the
      // pending request by that intent and delivers RESULT_OK with the gallery URI as data.
      val picker = shadowOf(compose.activity).nextStartedActivityForResult
      shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://test.gallery/$path")))
      host.waitForText("Upload photo")
      compose.onNodeWithText("Upload photo").performClick()
      host.waitForText("Photo saved.")
      compose.onNodeWithText("Done").performClick()
      compose.onNodeWithText("Photos").performClick()
      return host
   }
}
