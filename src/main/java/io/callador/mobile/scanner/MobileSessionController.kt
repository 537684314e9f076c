/*
 * Runs a remote screen-viewing session. A loop sends heartbeats describing the current screen,
 * keeps the lease the server grants for the active capture mode, and uploads captured frames while
 * that lease is unexpired. Compose state exposes whether the operator paused viewing and whether
 * frames are flowing. A generation counter rises on every pause, resume, end and screen change,
 * and a ticket taken before capture is checked against it again before upload. End and invalidate
 * stop the loop, and configure either starts it or ends the remote session.
 */
package io.callador.mobile.scanner

import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import com.alnero.qqq.frontend.android.core.controllers.UiApiException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal class MobileSessionController(
   private val session: String,
   private val api: MobileSessionTransport,
   private val readScreen: () -> SessionScreen,
   private val capture: suspend (ScreenLease) -> ScreenFrame?,
   private val onUnauthorized: () -> Unit,
   private val now: () -> Long = { SystemClock.elapsedRealtime() },
   private val onDeviceViewingStopped: () -> Unit = {},
   private val onDeviceLease: (Long) -> Unit = {},
) {
   var operatorPaused by mutableStateOf(false)
      private set
   var viewing by mutableStateOf(false)
      private set
   var supportsDeviceScreen by mutableStateOf(false)
      private set

   private var ended = false
   // Raised by every pause, resume, end, invalidate and screen change; a frame ticket carries the
   // value from capture time so its upload can be checked against later state.
   private var generation = 0L
   private var lease: ScreenLease? = null
   private var leaseExpiresAt = 0L
   // Next frame number for the current lease, incremented on each upload.
   private var sequence = 0L
   private var running: Job? = null
   private var configured = false

   // Folding the pause flag into the screen lets snapshotFlow in run see pause and resume as
   // changes and wake the loop.
   fun screen(): SessionScreen = readScreen().copy(operatorPaused = operatorPaused)

   fun pauseViewing() {
      operatorPaused = true
      generation++
      viewing = false
      onDeviceViewingStopped()
   }

   fun allowViewing() {
      operatorPaused = false
      generation++
   }

   // Teardown that does not suspend: it cancels the loop without waiting for it and sends nothing
   // to the server.
   fun invalidate() {
      ended = true
      generation++
      lease = null
      viewing = false
      onDeviceViewingStopped()
      running?.cancel()
   }

   suspend fun end(reason: String) {
      if (ended) {
         return
      }
      ended = true
      generation++
      lease = null
      viewing = false
      onDeviceViewingStopped()

      val current = running
      // The loop's own coroutine is never asked to cancel and wait for itself.
      if (current != null && current != currentCoroutineContext()[Job]) {
         current.cancelAndJoin()
      }
      if (session.isNotBlank()) {
         try {
            api.end(session, reason)
         }
         catch (e: CancellationException) {
            throw e
         }
         catch (_: Exception) {
            // Ending is best-effort.
         }
      }
   }

   suspend fun run() = coroutineScope {
      // With a blank session or after end, the loop never starts and running stays unset.
      if (session.isBlank() || ended) {
         return@coroutineScope
      }
      running = currentCoroutineContext()[Job]

      // Conflated, so many screen changes pending at once collapse into one wake-up.
      val changed = Channel<Unit>(Channel.CONFLATED)
      val observer = launch {
         snapshotFlow { screen() }.collect {
            changed.trySend(Unit)
         }
      }

      var intervalMillis = 5_000L
      var deviceLeaseSeen = false
      var page: SessionScreen? = null
      var nextFrame = 0L
      var nextHeartbeat = 0L
      var modeStartedAt = 0L

      try {
         while (isActive && !ended) {
            val current = screen()
            // A new screen forces an immediate heartbeat; a mode change also drops the lease and
            // restarts the 30-second device timer.
            if (current != page) {
               if (current.captureMode != page?.captureMode) {
                  lease = null
                  modeStartedAt = now()
                  deviceLeaseSeen = false
               }
               generation++
               if (!current.available) {
                  lease = null
                  viewing = false
               }
               page = current
               nextHeartbeat = 0L
            }
            if (!current.authenticated || !current.approved) {
               break
            }

            if (now() >= nextHeartbeat) {
               val tick = now()
               try {
                  val beat = api.heartbeat(session, current)
                  intervalMillis = beat.intervalMillis
                  supportsDeviceScreen = beat.supportedCaptureModes.contains(CaptureMode.DEVICE_SCREEN)
                  val next = beat.lease?.takeIf { it.captureMode == current.captureMode }
                  // Expiry counts from before the request: tick 10_000 with duration 20_000 gives
                  // 30_000. Without a matching lease it equals tick, so viewing turns false.
                  leaseExpiresAt = tick + (next?.durationMillis ?: 0L)
                  // A new lease id restarts numbering at the server's value; for the same lease,
                  // numbering only moves forward.
                  if (next?.id != lease?.id) {
                     sequence = next?.nextSequence ?: 0L
                  }
                  else {
                     sequence = maxOf(sequence, next?.nextSequence ?: 0L)
                  }
                  lease = next
               }
               catch (e: CancellationException) {
                  throw e
               }
               catch (e: Exception) {
                  lease = null
                  if (current.captureMode == CaptureMode.DEVICE_SCREEN) {
                     pauseViewing()
                  }
                  // Only 401 or 403 signs out and stops the loop; other failures drop the lease
                  // and retry at the next heartbeat.
                  if (e is UiApiException && (e.httpStatus == 401 || e.httpStatus == 403)) {
                     onUnauthorized()
                     break
                  }
               }
               // Background pages only send heartbeats again once the screen changes.
               nextHeartbeat = if (!current.foreground && current.captureMode != CaptureMode.DEVICE_SCREEN) {
                  Long.MAX_VALUE
               }
               else {
                  now() + intervalMillis
               }
            }

            val frameLease = lease
            // The heartbeat suspended, so a changed screen restarts the pass rather than applying
            // this lease to another page.
            if (screen() != current) {
               continue
            }
            viewing = frameLease != null && current.available && now() < leaseExpiresAt
            if (current.captureMode == CaptureMode.DEVICE_SCREEN) {
               if (viewing) {
                  onDeviceLease(leaseExpiresAt)
                  deviceLeaseSeen = true
               }
               // Device sharing stops when the lease lapses or none arrives within 30 seconds.
               if (!current.available || !supportsDeviceScreen ||
                  (!viewing && (deviceLeaseSeen || now() - modeStartedAt >= 30_000L))
               ) {
                  pauseViewing()
                  lease = null
                  viewing = false
                  continue
               }
            }

            if (viewing && frameLease != null && now() >= nextFrame) {
               val ticket = ScreenTicket(generation, current, frameLease.id)
               val frame = try {
                  capture(frameLease)
               }
               catch (e: CancellationException) {
                  throw e
               }
               catch (_: Exception) {
                  null
               }
               // Capture suspended, so the frame's mode and the ticket are checked against current
               // state before upload.
               if (frame != null && frame.captureMode == current.captureMode &&
                  ticket.valid(generation, screen(), lease?.id, now(), leaseExpiresAt) && !ended
               ) {
                  try {
                     // The state may have moved on while the frame was prepared.
                     if (ticket.valid(generation, screen(), lease?.id, now(), leaseExpiresAt) && !ended) {
                        api.screen(session, frameLease.id, sequence++, frame)
                     }
                  }
                  catch (e: CancellationException) {
                     throw e
                  }
                  catch (e: Exception) {
                     lease = null
                     viewing = false
                     if (current.captureMode == CaptureMode.DEVICE_SCREEN) {
                        pauseViewing()
                     }
                     nextHeartbeat = now() + intervalMillis
                     // Here only 401 signs out, unlike the heartbeat path, which also accepts 403.
                     if (e is UiApiException && e.httpStatus == 401) {
                        onUnauthorized()
                        break
                     }
                  }
               }
               // Advances even when capture returned null or the upload was skipped, so the next
               // attempt waits one frame interval.
               nextFrame = now() + frameLease.intervalMillis
            }

            // The wake-up is the earliest pending deadline, e.g. heartbeat 8_000, frame 3_000 and
            // expiry 20_000 give 3_000.
            val wakeAt = if (viewing) {
               minOf(nextHeartbeat, minOf(nextFrame, leaseExpiresAt))
            }
            else if (current.captureMode == CaptureMode.DEVICE_SCREEN) {
               minOf(nextHeartbeat, modeStartedAt + 30_000L)
            }
            else {
               nextHeartbeat
            }
            // A deadline already past waits 1 ms; a Long.MAX_VALUE heartbeat is capped, so the
            // loop rechecks at least every 15 seconds.
            val delayMillis = (wakeAt - now()).coerceIn(1L, 15_000L)
            // Returns early when the screen changes; the timeout result is ignored.
            withTimeoutOrNull(delayMillis) {
               changed.receive()
            }
         }
      }
      finally {
         // Runs on every exit, cancellation included, so viewing is always cleared and device
         // sharing told to stop.
         observer.cancel()
         changed.close()
         lease = null
         viewing = false
         running = null
         onDeviceViewingStopped()
      }
   }

   /**
    * Runs the loop while [enabled]; the caller's effect restarts this on each change, which cancels
    * the running loop. Turning off after a run (sign-out, revocation) ends the remote session.
    */
   suspend fun configure(enabled: Boolean) {
      if (enabled) {
         configured = true
         run()
      }
      else if (configured) {
         end("SIGN_OUT")
      }
   }

   // A server change ends the remote session while the credentials still work.
   suspend fun beforeChange() = end("SERVER_CHANGE")

   // Leaving composition: nothing is sent, and device sharing stops through onDeviceViewingStopped.
   fun close() = invalidate()
}
