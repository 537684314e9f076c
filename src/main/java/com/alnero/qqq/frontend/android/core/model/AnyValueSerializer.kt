/*
 * Converts between any JSON value and plain Kotlin values, so untyped fields such as defaults and
 * environment values can be read and written. Decoding reads a JsonElement from the JSON decoder,
 * and fromJson walks it recursively. Encoding runs toJson recursively and writes the resulting
 * element. Both directions cast the decoder or encoder to its JSON variant, so they work only with
 * a JSON format.
 */
package com.alnero.qqq.frontend.android.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Any JSON value as a plain Kotlin value: an object becomes a Map<String, Any?> (in order), an array a List,
 * a string a String, true/false a Boolean, a number a Long (integral) or Double, null null; and back.
 */
typealias AnySerializableValue = @Serializable(with = AnyValueSerializer::class) Any

object AnyValueSerializer : KSerializer<Any> {
    /**
     * Uses JsonElement's descriptor, so the schema describes an arbitrary JSON tree rather than a
     * fixed shape.
     */
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    /**
     * A top-level JSON null comes back as JsonNull rather than null, because the return type is
     * non-null Any; toJson turns JsonNull back into a JSON null.
     */
    override fun deserialize(decoder: Decoder): Any =
        fromJson((decoder as JsonDecoder).decodeJsonElement()) ?: JsonNull

    override fun serialize(encoder: Encoder, value: Any) {
        (encoder as JsonEncoder).encodeJsonElement(toJson(value))
    }

    /**
     * A number tries Boolean, then Long, then Double, so "3" yields 3L, "3.5" yields 3.5 and "1e3"
     * yields 1000.0. A value too large for Long also falls to Double.
     */
    fun fromJson(element: JsonElement): Any? = when (element) {
        is JsonNull -> null
        is JsonObject -> element.mapValues { fromJson(it.value) }
        is JsonArray -> element.map { fromJson(it) }
        is JsonPrimitive -> if (element.isString) element.content
            else element.booleanOrNull ?: element.longOrNull ?: element.doubleOrNull ?: element.content
    }

    /**
     * Map keys become strings through toString. Any value that is not a map, iterable, array,
     * boolean or number is written as a JSON string of its toString.
     */
    fun toJson(value: Any?): JsonElement = when (value) {
        null, JsonNull -> JsonNull
        is JsonElement -> value
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
        is Iterable<*> -> JsonArray(value.map { toJson(it) })
        is Array<*> -> JsonArray(value.map { toJson(it) })
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }
}
