package com.alnero.qqq.frontend.android.mobileapp.viewmodel

/**
 * What the server must send back to confirm a submitted step: the value under key, every expected
 * value, and a non-null value under each required key.
 */
data class ProcessAcknowledgment(
   val key: String,
   val value: String,
   val expectedValues: Map<String, Any>,
   val requiredKeys: Set<String>,
)
{
   fun matches(values: Map<String, Any?>): Boolean =
      values[key] == value &&
         expectedValues.all { (name, expected) -> values[name] == expected } &&
         requiredKeys.all { values[it] != null }
}
