/*
 * Decodes image bytes into a bitmap by first reading only the header size, then sampling down by a
 * power of two so the longer side fits within edge.
 */
package io.callador.mobile.scanner

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlin.math.max

/** Decode only image bounds first, then decode at the nearest power-of-two sample size. */
internal class PhotoImageBitmapDecoder(private val bytes: ByteArray, private val edge: Int) {
   fun decode(): Bitmap {
      val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
      BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
      // Throws when the header yields no usable size or either side exceeds 100000 pixels.
      require(bounds.outWidth in 1..100_000 && bounds.outHeight in 1..100_000)
      var sampleSize = 1
      // With a 3000-pixel side and edge 256, 3000/8 is 375, still too large, so the sample size
      // ends at 16.
      while (max(bounds.outWidth, bounds.outHeight) / sampleSize > edge) sampleSize *= 2
      return requireNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sampleSize }))
   }
}
