/*
 * Converts ListAny to and from a plain serialized list: its entries are handed to a list
 * serializer that passes each element through AnyValueSerializer.
 */
package com.alnero.qqq.frontend.android.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer for [ListAny].
 */
object ListAnySerializer : KSerializer<ListAny> {

    private val delegate = ListSerializer(AnyValueSerializer)

    /**
     * Sharing the delegate's descriptor means ListAny is described as that list, with no wrapper
     * object around it.
     */
    override val descriptor: SerialDescriptor = delegate.descriptor

    override fun serialize(encoder: Encoder, value: ListAny) {
        delegate.serialize(encoder, value.entries)
    }

    override fun deserialize(decoder: Decoder): ListAny {
        return ListAny(entries = delegate.deserialize(decoder))
    }
}
