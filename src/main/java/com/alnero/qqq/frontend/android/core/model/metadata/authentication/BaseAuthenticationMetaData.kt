/*
 * Models the server's authentication metadata as an interface whose concrete class is picked at
 * decode time. AuthenticationMetaDataSerializer reads the JSON "type" field and hands the whole
 * object to the matching subtype's serializer. A missing or unrecognized type falls to the
 * unsupported subtype instead of throwing.
 */
package com.alnero.qqq.frontend.android.core.model.metadata.authentication

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * The server's authentication metadata; the JSON's "type" chooses the subtype.
 */
@Serializable(with = AuthenticationMetaDataSerializer::class)
interface BaseAuthenticationMetaData {
    val name: String
    val type: String

    /**
     * Authentication metadata names no tables, so there is nothing to filter: the same metadata.
     */
    fun copyWithFilteredUnavailableTables(availableTables: List<String>): BaseAuthenticationMetaData = this
}

object AuthenticationMetaDataSerializer : JsonContentPolymorphicSerializer<BaseAuthenticationMetaData>(BaseAuthenticationMetaData::class) {
    /**
     * A "type" that is not a primitive, such as a nested object, has no content here and so
     * selects the unsupported serializer. jsonObject throws if the element itself is not a JSON
     * object.
     */
    override fun selectDeserializer(element: JsonElement): KSerializer<out BaseAuthenticationMetaData> =
        when ((element.jsonObject["type"] as? JsonPrimitive)?.content) {
            // Each branch compares against the subtype's TYPE constant, so a new subtype decodes
            // only once it gets a branch here.
            TableBasedAuthenticationMetaData.TYPE -> TableBasedAuthenticationMetaData.serializer()
            OAuth2AuthenticationMetaData.TYPE -> OAuth2AuthenticationMetaData.serializer()
            Auth0AuthenticationMetaData.TYPE -> Auth0AuthenticationMetaData.serializer()
            FullyAnonymousAuthenticationMetaData.TYPE -> FullyAnonymousAuthenticationMetaData.serializer()
            else -> UnsupportedAuthenticationMetaData.serializer()
        }
}
