/*
 * Serializable table-based authentication metadata whose name defaults to "tableBased", while type
 * always returns the companion constant.
 */
package com.alnero.qqq.frontend.android.core.model.metadata.authentication

import kotlinx.serialization.Serializable

@Serializable
data class TableBasedAuthenticationMetaData(
    override val name: String = "tableBased"
) : BaseAuthenticationMetaData
{
   // computed, so it is not serialized
   override val type: String
      get() = TYPE

   companion object
   {
      // Compile-time constant, readable without an instance and matching every instance's type
      // value.
      const val TYPE = "TABLE_BASED"
   }
}
