package com.alnero.qqq.frontend.android.mobileapp.ui.utils

import android.content.Context

/**
 * Helpers for looking up drawable resources from string names at runtime.
 */
object DrawableUtils
{
   /**
    * Loads a drawable resource ID from its string name.
    *
    * @param context the context whose resources are searched
    * @param name the drawable resource name (without "R.drawable." prefix)
    * @return the resource ID, or null if not found
    */
   fun loadDrawableId(context: Context, name: String?): Int?
   {
      if(name == null)
      {
         return null
      }

      return try
      {
         // Only this app's own package is searched.
         val id = context.resources.getIdentifier(name, "drawable", context.packageName)
         // getIdentifier returns 0 when no drawable has this name, so callers get null instead of
         // an invalid ID.
         if(id != 0) id else null
      }
      catch(e: Exception)
      {
         null
      }
   }
}
