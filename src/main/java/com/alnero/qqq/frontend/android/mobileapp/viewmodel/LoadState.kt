package com.alnero.qqq.frontend.android.mobileapp.viewmodel

/**
 * The state of one load: still loading, loaded with its value, or failed with a message a user
 * can read.
 */
sealed class LoadState<out T>
{
   data object Loading : LoadState<Nothing>()

   data class Success<out T>(val value: T) : LoadState<T>()

   data class Error<out T>(val message: String?) : LoadState<T>()
}
