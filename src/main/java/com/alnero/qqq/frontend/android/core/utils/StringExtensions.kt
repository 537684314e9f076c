package com.alnero.qqq.frontend.android.core.utils

/**
 * Returns a substring containing (at most) the first N characters of this string.
 */
fun String.firstN(n: Int): String {
   // Clamping to the length means "abc".firstN(5) returns "abc" instead of throwing.
   return this.substring(0, minOf(n, this.length));
}
