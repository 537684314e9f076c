/*
 * Serializable session request body; every field defaults to null, so callers set only the fields
 * one session step uses.
 */
package com.alnero.qqq.frontend.android.core.model.metadata.authentication

import kotlinx.serialization.Serializable

/**
 * Request body for managing an authentication session
 */
@Serializable
data class ManageSessionRequest(
   val accessToken: String? = null,
   val uuid: String? = null,
   val code: String? = null,
   val codeVerifier: String? = null,
   val redirectUri: String? = null,
   val authenticationFlow: String? = null,
   val expectedNonce: String? = null
) {
   /**
    * Replaces the generated toString so token, code and verifier values stay out of logs.
    */
   override fun toString(): String = "ManageSessionRequest(credentials redacted)"
}
