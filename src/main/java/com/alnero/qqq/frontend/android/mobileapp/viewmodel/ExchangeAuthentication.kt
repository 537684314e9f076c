package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import com.alnero.qqq.frontend.android.core.model.metadata.authentication.ManageSessionResponse
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal suspend fun QViewModel.exchangeAuthentication(
   exchange: suspend () -> ManageSessionResponse,
   attempt: QViewModel.AuthenticationAttempt,
   userName: String?,
) {
   val newSession = Ref.ObjectRef<String>()
   // Set once the session has been handed to the view model; after that no cleanup is needed.
   var committed = false

   try {
      val response = exchange()

      newSession.element = response.uuid?.takeIf { uuid -> uuid.isNotBlank() }

      // Checked after the exchange so a cancelled caller never commits; the finally block then
      // cleans up.
      coroutineContext.ensureActive()

      // A superseded attempt returns here, and finally discards the session it obtained.
      if (!isCurrentAuthentication(attempt)) {
         return
      }

      // A missing or blank UUID throws here and becomes the error state, with no cleanup.
      sessionUUID = requireNotNull(newSession.element)
      qqqRepository.setSessionUUID(sessionUUID)
      // Keep the display name typed into the login form, when one was given.
      if (userName != null) {
         doSetSessionUserFullName(userName)
      }
      manageSessionLoadState = LoadState.Success(response)
      logInSuccessful()
      committed = true

      authenticationAttempt = null
      loadQInstance()
   } catch (ce: CancellationException) {
      // Rethrown so cancellation never shows a sign-in error.
      throw ce
   } catch (_: Exception) {
      if (isCurrentAuthentication(attempt)) {
         manageSessionLoadState = LoadState.Error(
            message = "Sign-in failed. Check your credentials and connection.",
         )
      }
   } finally {
      if (!committed && newSession.element != null) {
         // NonCancellable lets cleanup finish even when this coroutine was cancelled.
         withContext(NonCancellable) {
            exchangeAuthenticationCleanup(attempt, newSession)
         }
      }
   }
}

private suspend fun QViewModel.exchangeAuthenticationCleanup(
   attempt: QViewModel.AuthenticationAttempt,
   newSession: Ref.ObjectRef<String>,
) {
   if (isCurrentAuthentication(attempt)) {
      sessionUUID = newSession.element
      qqqRepository.setSessionUUID(sessionUUID)
      authenticationAttempt = null
   } else {
      // Stale: this attempt no longer owns the session. Discard the session it obtained,
      // leaving the current session alone.
      try {
         discardAuthenticationSession(this, attempt, newSession)
      } catch (ce: CancellationException) {
         throw ce
      } catch (_: Exception) {
         // Best-effort
      }
   }
}
