/*
 * Decodes a session response made of an identifier and a free-form values map, which is read for a
 * user name.
 */
package com.alnero.qqq.frontend.android.core.model.metadata.authentication

import com.alnero.qqq.frontend.android.core.model.AnyValueSerializer
import kotlinx.serialization.Serializable

@Serializable
data class ManageSessionResponse(
    val uuid: String? = null,
    val values: Map<String, @Serializable(with = AnyValueSerializer::class) Any?> = emptyMap()
) {
    fun getUserName(): String? {
        val user = values["user"] as? Map<*, *>
        val name = user?.get("name") as? String
        // Safe casts turn a missing or mistyped user or name into null, and blank names also
        // become null.
        return if (name.isNullOrBlank()) null else name
    }
}
