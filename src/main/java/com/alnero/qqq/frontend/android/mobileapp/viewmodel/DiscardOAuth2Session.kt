package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import com.alnero.qqq.frontend.android.mobileapp.ui.authentication.OAuth2LoginBinding
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withTimeout

/**
 * Discard the new native session on the server, giving up after 3 seconds and ignoring any failure.
 */
internal suspend fun discardOAuth2Session(model: QViewModel, binding: OAuth2LoginBinding, newSession: Ref.ObjectRef<String>) {
  try {
    // The timeout is in milliseconds, and its TimeoutCancellationException is caught below like
    // any other failure.
    withTimeout(3000) {
      model.qqqRepository.discardNativeSession(binding.server, newSession.element)
    }
  } catch (ignored: Exception) {
  }
}
