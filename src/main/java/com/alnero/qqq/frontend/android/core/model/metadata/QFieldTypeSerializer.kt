package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Custom KSerializer to handle QFieldType values
 */
object QFieldTypeSerializer : KSerializer<QFieldType> {
    override val descriptor = PrimitiveSerialDescriptor("QFieldType", PrimitiveKind.STRING)

    /**
     * Matching is exact and case-sensitive, so a name differing only in case also becomes UNKNOWN.
     */
    override fun deserialize(decoder: Decoder): QFieldType {
        val fieldTypeName = decoder.decodeString()
        // Try to match the enum name, default to UNKNOWN if not found
        return QFieldType.entries.find { it.name == fieldTypeName } ?: QFieldType.UNKNOWN
    }

    override fun serialize(encoder: Encoder, value: QFieldType) {
        // Writes the enum name, so a value decoded as UNKNOWN is re-encoded as "UNKNOWN", not as
        // its original string.
        encoder.encodeString(value.name)
    }
}
