/*
 * Serializes QComponentType as its plain enum name, and maps any unrecognized name to UNKNOWN
 * instead of failing the whole decode.
 */
package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object QComponentTypeSerializer : KSerializer<QComponentType> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("QComponentType", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): QComponentType {
        val name = decoder.decodeString()
        // Matching is exact and case-sensitive, so "edit_form" or an unknown new component name
        // both decode as UNKNOWN.
        return QComponentType.entries.find { it.name == name } ?: QComponentType.UNKNOWN
    }

    override fun serialize(encoder: Encoder, value: QComponentType) {
        encoder.encodeString(value.name)
    }
}
