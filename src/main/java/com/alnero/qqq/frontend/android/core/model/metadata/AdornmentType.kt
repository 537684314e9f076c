/*
 * Kinds of field adornment, serialized as their names; unrecognized names decode to UNKNOWN.
 */
package com.alnero.qqq.frontend.android.core.model.metadata

import kotlinx.serialization.Serializable

@Serializable(with = AdornmentTypeSerializer::class)
enum class AdornmentType
{
   UNKNOWN,
   LINK,
   CHIP,
   SIZE,
   ERROR,
   RENDER_HTML,
   REVEAL,
   CODE_EDITOR
}
