/*
 * Models a tree of widget blocks that can be serialized, and builds that tree from untyped nested
 * maps. fromMap reads each field, copies the styles and values maps through copyStringMap, and
 * recurses into subBlocks.
 */
package com.alnero.qqq.frontend.android.core.model.widgets

import com.alnero.qqq.frontend.android.core.model.AnyValueSerializer
import kotlinx.serialization.Serializable

@Serializable
data class WidgetBlock(
   val blockId: String,
   val blockType: String,
   val conditional: String? = null,
   val layout: String? = null,
   var modalMode: String? = null,
   val styles: Map<String, @Serializable(with = AnyValueSerializer::class) Any?> = mutableMapOf(),
   val values: Map<String, @Serializable(with = AnyValueSerializer::class) Any?> = mutableMapOf(),
   var subBlocks: List<WidgetBlock> = listOf()
)
{
   companion object
   {
      fun fromMap(value: Any?): WidgetBlock?
      {
         // Input that is not a map yields null, so the caller can drop it.
         val map = value as? Map<*, *> ?: return null

         // A missing id or type becomes an empty string. Any other value goes through toString, so
         // a number 3 becomes "3".
         val blockId = map["blockId"]?.toString() ?: ""
         val blockType = map["blockType"]?.toString() ?: ""
         val conditional = map["conditional"]?.toString()
         val layout = map["layout"]?.toString()
         val modalMode = map["modalMode"]?.toString()
         val styles = copyStringMap(map["styles"])
         val values = copyStringMap(map["values"])
         // Non-map children are dropped by mapNotNull, so [map, "x"] gives one child. A subBlocks
         // value that is not a list gives no children.
         val subBlocks = (map["subBlocks"] as? List<*>)?.mapNotNull(::fromMap) ?: emptyList()

         return WidgetBlock(blockId, blockType, conditional, layout, modalMode, styles, values, subBlocks)
      }

      private fun copyStringMap(value: Any?): Map<String, Any?>
      {
         val source = value as? Map<*, *> ?: return linkedMapOf()
         val output = linkedMapOf<String, Any?>()
         for ((key, item) in source)
         {
            // Throws rather than skips, so one non-string key fails the whole fromMap call,
            // including its parent blocks.
            if (key !is String)
            {
               throw IllegalArgumentException("Widget property names must be strings")
            }
            output[key] = item
         }
         return output
      }
   }
}
