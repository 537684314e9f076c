/*
 * Drives one device screen-sharing attempt from consent to a bound foreground capture service, and
 * exposes Compose state for the UI. beginConsent clears any earlier session and returns a ticket.
 * accept checks that ticket against the pending consent, starts and binds
 * DeviceScreenCaptureService, then begins capture under this instance's owner id. stop() is the
 * shared exit for refusals, failures and system stops, and frame and boundLease reach the service
 * only while capture is active.
 */
package io.callador.mobile.scanner

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import java.util.UUID

/**
 * Binding state for the foreground capture service.
 */
internal class DeviceScreenSharing(private val context: Context) {
    var active by mutableStateOf(false)
        private set
    var pending by mutableStateOf(false)
        private set
    var connecting by mutableStateOf(false)
        private set
    var message by mutableStateOf("")
        private set

    internal val consentAttempt = ScreenConsentAttempt()
    /**
     * Random per instance and passed on every service call made here, including the stop in
     * teardown.
     */
    private val owner = UUID.randomUUID().toString()
    private var service: DeviceScreenCaptureService? = null
    private var connection: ServiceConnection? = null

    var onSystemStop: () -> Unit = {}
    var onStarted: () -> Unit = {}

    /** The remote session that viewing pauses on a system stop and resumes on a start. */
    var output: MobileSessionController? = null
        set(value) {
            field = value
            // Assigning null runs no setup.
            value?.let { ScannerHostSharingSetup(this, it)() }
        }

    fun beginConsent(): String {
        // Tears down a capture left from an earlier ticket before the new one is handed out.
        stop()
        pending = true
        message = ""
        return consentAttempt.begin()
    }

    fun accept(ticket: String, resultCode: Int, data: Intent?, allowed: () -> Boolean) {
        // A late result is dropped here, for example one that arrives after stop() has reset
        // pending or with a ticket that is no longer current.
        if (!consentAttempt.current(ticket) || !pending)
            return
        pending = false
        val canBeginService =
            consentAttempt.consume(ticket, resultCode == Activity.RESULT_OK && data != null, allowed())
        if (!canBeginService) {
            message = "Device screen sharing was not started."
            return
        }
        val grantedData = requireNotNull(data)
        connecting = true
        val intent = Intent(context, DeviceScreenCaptureService::class.java)
        val binding = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                // A stale binding (superseded ticket or connection) is released right away.
                if (!consentAttempt.current(ticket) || connection !== this) {
                    runCatching { context.unbindService(this) }
                    return
                }
                // Permission is checked again because it may have changed while the bind was in
                // progress.
                if (!allowed()) {
                    stop()
                    return
                }
                val bound = (binder as DeviceScreenCaptureService.LocalBinder).service()
                service = bound
                // The callback tears down and notifies only while consentAttempt still reports
                // this ticket as current.
                active = bound.begin(owner, resultCode, grantedData) {
                    if (consentAttempt.current(ticket)) {
                        stop()
                        onSystemStop()
                    }
                }
                if (active)
                    onStarted()
                connecting = false
                // connecting is cleared before this stop, and the message is set after it because
                // stop() never touches message.
                if (!active) {
                    stop()
                    message = "Device screen sharing could not start. Try again from the app."
                }
            }

            // All three failure callbacks act only for the connection currently held. stop() nulls
            // connection first, so callbacks from a released binding are ignored.
            override fun onServiceDisconnected(name: ComponentName) {
                if (connection === this) {
                    stop()
                    onSystemStop()
                }
            }

            override fun onBindingDied(name: ComponentName) {
                if (connection === this) {
                    stop()
                    onSystemStop()
                }
            }

            override fun onNullBinding(name: ComponentName) {
                if (connection === this) {
                    stop()
                    onSystemStop()
                }
            }
        }
        // Set before bindService so the identity check in onServiceConnected matches this binding.
        connection = binding
        try {
            ContextCompat.startForegroundService(context, intent)
            if (!context.bindService(intent, binding, Context.BIND_AUTO_CREATE)) {
                // Cleared first so stop() does not try to unbind a binding that never took hold.
                connection = null
                stop()
                message = "Device screen sharing could not start."
            }
        } catch (_: Exception) {
            // startForegroundService or bindService can throw here, and the message points to
            // notification permission as the likely cause.
            stop()
            message = "Device screen sharing could not start. Check notification permission."
        }
    }

    fun stop() {
        // The fields are detached before the service is stopped and unbound, so callbacks fired
        // during teardown find no current connection and do not run stop again.
        consentAttempt.invalidate()
        active = false
        pending = false
        connecting = false
        val boundService = service
        service = null
        val boundConnection = connection
        connection = null
        boundService?.stop(owner)
        // Wrapped because unbindService throws if the binding is no longer registered.
        boundConnection?.let { runCatching { context.unbindService(it) } }
    }

    /**
     * Returns null while inactive or before a service is bound.
     */
    suspend fun frame(lease: ScreenLease): ScreenFrame? =
        if (active) service?.frame(owner, lease) else null

    fun boundLease(expiresAt: Long) {
        if (active)
            service?.boundLease(owner, expiresAt)
    }
}
