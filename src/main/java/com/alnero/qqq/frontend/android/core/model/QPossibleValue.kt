package com.alnero.qqq.frontend.android.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * The id is typed only as java.io.Serializable, not one fixed kind.
 */
@Serializable
data class QPossibleValue(
    @Serializable(with = PossibleValueIdSerializer::class)
    val id: java.io.Serializable,
    val label: String,
)

/**
 * Reads a JSON string or number id as a String, Long or Double, and writes it back as JSON.
 */
object PossibleValueIdSerializer : KSerializer<java.io.Serializable> {
    override val descriptor = AnyValueSerializer.descriptor

    override fun deserialize(decoder: Decoder): java.io.Serializable =
        AnyValueSerializer.deserialize(decoder) as java.io.Serializable

    override fun serialize(encoder: Encoder, value: java.io.Serializable) {
        AnyValueSerializer.serialize(encoder, value)
    }
}
