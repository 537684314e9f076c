/*
 * Converts MapStringAny to and from a plain serialized map with String keys: its entries are
 * handed to a map serializer that passes each value through AnyValueSerializer, so the wrapper
 * class never shows up in the output.
 */
package com.alnero.qqq.frontend.android.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer for [MapStringAny].
 */
object MapStringAnySerializer : KSerializer<MapStringAny> {

    private val delegate = MapSerializer(
        keySerializer = String.serializer(),
        valueSerializer = AnyValueSerializer,
    )

    /**
     * Sharing the delegate's descriptor means formats see a map of String keys to values, not a
     * wrapper object.
     */
    override val descriptor: SerialDescriptor = delegate.descriptor

    override fun serialize(encoder: Encoder, value: MapStringAny) {
        delegate.serialize(encoder, value.entries)
    }

    override fun deserialize(decoder: Decoder): MapStringAny {
        return MapStringAny(entries = delegate.deserialize(decoder))
    }
}
