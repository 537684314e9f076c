/*
 * Serializable Auth0 authentication metadata implementing BaseAuthenticationMetaData, pairing a
 * name with its values.
 */
package com.alnero.qqq.frontend.android.core.model.metadata.authentication

import kotlinx.serialization.Serializable

@Serializable
data class Auth0AuthenticationMetaData(override val name: String, val values: Auth0AuthenticationMetaDataValues) : BaseAuthenticationMetaData
{
   companion object
   {
      const val TYPE = "AUTH_0"
   }



   // Getter with no backing field always returns TYPE, so kotlinx.serialization leaves it out of
   // the encoded form.
   override val type: String
      get() = TYPE
}
