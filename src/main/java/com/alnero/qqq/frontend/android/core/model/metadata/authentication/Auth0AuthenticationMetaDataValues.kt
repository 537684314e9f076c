package com.alnero.qqq.frontend.android.core.model.metadata.authentication

import kotlinx.serialization.Serializable

/**
 * The Auth0 tenant (baseUrl), this app's client id and the API audience.
 */
@Serializable
data class Auth0AuthenticationMetaDataValues(
    val clientId: String = "",
    val baseUrl: String = "",
    val audience: String = "",
)
