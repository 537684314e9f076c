/*
 * Converts AdornmentType to and from a plain string holding the constant's name, so unrecognized
 * names decode without failing.
 */
package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object AdornmentTypeSerializer: KSerializer<AdornmentType>
{
   override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("AdornmentType", PrimitiveKind.STRING)

   override fun deserialize(decoder: Decoder): AdornmentType
   {
      val name = decoder.decodeString()
      // Matching is exact and case-sensitive, so "link" or any unlisted name becomes UNKNOWN
      // instead of throwing.
      return AdornmentType.entries.firstOrNull { it.name.equals(name) } ?: AdornmentType.UNKNOWN
   }

   override fun serialize(encoder: Encoder, value: AdornmentType)
   {
      encoder.encodeString(value.name)
   }
}
