/*
 * Converts QAppNodeType to and from its enum name, sent as a primitive string.
 */
package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object QAppNodeTypeSerializer : KSerializer<QAppNodeType>
{
   override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("QAppNodeType", PrimitiveKind.STRING)

   override fun serialize(encoder: Encoder, value: QAppNodeType)
   {
      encoder.encodeString(value.name)
   }

   // unrecognized names map to UNKNOWN
   override fun deserialize(decoder: Decoder): QAppNodeType
   {
      val s = decoder.decodeString()
      // The match is exact and case-sensitive: "TABLE" gives TABLE, but "table" gives UNKNOWN, and
      // decoding does not fail.
      return QAppNodeType.entries.firstOrNull { it.name == s } ?: QAppNodeType.UNKNOWN
   }

}
