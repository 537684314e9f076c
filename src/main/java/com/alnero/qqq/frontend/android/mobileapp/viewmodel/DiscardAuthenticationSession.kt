package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withTimeout

/**
 * Discard the new native session on the server, giving up after 3 seconds and ignoring any failure.
 */
internal suspend fun discardAuthenticationSession(model: QViewModel, attempt: QViewModel.AuthenticationAttempt, newSession: Ref.ObjectRef<String>) {
  try {
    // On timeout or failure the caller carries on without confirming the server dropped the
    // session.
    withTimeout(3000) {
      model.qqqRepository.discardNativeSession(attempt.server, newSession.element)
    }
  } catch (ignored: Exception) {
  }
}
