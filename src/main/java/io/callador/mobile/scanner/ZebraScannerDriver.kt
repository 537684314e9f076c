/*
 * Drives a Zebra barcode scanner through EMDK and reports scans and state to a
 * ScannerDriver.Listener. open() takes a process-wide claim and requests the EMDK manager. When
 * the manager arrives, the main thread gets the default barcode device, attaches the data and
 * status listeners, enables hardware triggering and tries to switch code ID output to AIM. The
 * profile field gates delivery, so data and idle events reach the listener only once AIM or plain
 * output is settled. close() detaches the listeners, restores the original code ID setting,
 * releases the device and manager, and gives up the claim only when that is confirmed.
 */
package io.callador.mobile.scanner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.symbol.emdk.EMDKManager
import com.symbol.emdk.EMDKResults
import com.symbol.emdk.barcode.BarcodeManager
import com.symbol.emdk.barcode.Scanner
import com.symbol.emdk.barcode.ScannerConfig
import com.symbol.emdk.barcode.ScannerResults
import com.symbol.emdk.barcode.StatusData

/**
 * Zebra hardware driver using EMDK. Owns one EMDK manager/device claim and
 * scans with the device's hardware trigger.
 */
internal class ZebraScannerDriver(private val context: Context) : ScannerDriver {
    private val main = Handler(Looper.getMainLooper())

    /**
     * PENDING lasts until applyAimProfile settles. AIM means payloads carry an AIM identifier to
     * split off, PLAIN passes payloads as they are, and FAILED drops scan and idle events.
     */
    private enum class Profile { PENDING, AIM, PLAIN, FAILED }

    private var listener: ScannerDriver.Listener? = null
    private var manager: EMDKManager? = null
    private var scanner: Scanner? = null
    /**
     * True from the EMDK request until onOpened or onClosed runs on the main thread. While it is
     * true, close() must keep the claim, because a manager may still arrive.
     */
    private var opening = false
    private var closed = false
    @Volatile private var profile = Profile.PENDING
    private var originalCodeIdType: ScannerConfig.CodeIdType? = null
    /**
     * Marks that the device's code ID setting may differ from originalCodeIdType. It is set before
     * the write is attempted, so a write that fails partway still gets restored.
     */
    private var codeIdTypeChanged = false
    /**
     * Remembers an IDLE status that arrived while the profile was PENDING, so it can be replayed
     * once the profile is settled.
     */
    private var idleSeenBeforeProfile = false
    /**
     * Lets releaseClaim clear the shared flag only for the instance that set it.
     */
    private var ownsClaim = false

    override fun open(listener: ScannerDriver.Listener) {
        // An instance opens at most once and never after close(). Because listener is never reset
        // to null by a failure path, a failed open cannot be retried on the same instance.
        check(!closed && this.listener == null)
        this.listener = listener
        // Only one driver per process may hold the EMDK manager.
        if (managerClaimed) {
            listener.failed()
            return
        }
        managerClaimed = true
        ownsClaim = true
        opening = true
        val requested = try {
            EMDKManager.getEMDKManager(
                context,
                object : EMDKManager.EMDKListener {
                    override fun onOpened(opened: EMDKManager) {
                        // Hop immediately so the public open() call returns
                        // before opening is cleared and its listener is called.
                        main.post {
                            opening = false
                            // close() ran before the manager arrived and saw manager as null, so
                            // this manager has to be released here. The claim is freed only if
                            // that release does not throw.
                            if (closed) {
                                try {
                                    opened.release()
                                    releaseClaim()
                                } catch (_: Exception) {
                                    // Keep the claim if release is not confirmed.
                                    Log.w("Scanner", "Late scanner release could not be confirmed")
                                }
                                return@post
                            }
                            manager = opened
                            try {
                                val barcodeManager = opened.getInstance(EMDKManager.FEATURE_TYPE.BARCODE) as BarcodeManager
                                val device = barcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT)
                                scanner = device
                                device.addDataListener(dataListener)
                                device.addStatusListener(statusListener)
                                device.triggerType = Scanner.TriggerType.HARD
                                device.enable()
                                // A false result means the original code ID could not be restored
                                // after an uncertain write, so scanning stays disabled.
                                if (!applyAimProfile(device)) {
                                    profile = Profile.FAILED
                                    this@ZebraScannerDriver.listener?.failed()
                                } else if (idleSeenBeforeProfile) {
                                    idleSeenBeforeProfile = false
                                    this@ZebraScannerDriver.listener?.idle()
                                }
                            } catch (_: Exception) {
                                profile = Profile.FAILED
                                this@ZebraScannerDriver.listener?.failed()
                            }
                        }
                    }

                    override fun onClosed() {
                        main.post {
                            opening = false
                            if (closed) {
                                releaseClaim()
                                return@post
                            }
                            // Outside close(), a closed manager is reported as a driver failure.
                            this@ZebraScannerDriver.listener?.failed()
                        }
                    }
                },
            )
        } catch (e: Exception) {
            // A throwing request frees the claim and rethrows, leaving this.listener set.
            opening = false
            releaseClaim()
            throw e
        }
        // A non-success request frees the claim and calls failed() synchronously, inside open().
        if (requested.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
            opening = false
            releaseClaim()
            listener.failed()
        }
    }

    override val isReadPending: Boolean get() = scanner?.isReadPending == true

    /**
     * Only valid after onOpened has assigned scanner; before that, requireNotNull throws.
     */
    override fun read() { requireNotNull(scanner).read() }

    override fun cancelRead() {
        val current = scanner
        if (current?.isReadPending == true) current.cancelRead()
    }

    override fun close() {
        if (closed) return
        closed = true
        // Clearing listener first turns any already-posted callbacks into no-ops.
        listener = null
        val device = scanner
        val currentManager = manager
        scanner = null
        manager = null
        var pending: Exception? = null
        var releaseFailure: Exception? = null
        // Each step runs even if an earlier one threw. The last exception is rethrown at the end,
        // and a failure from a release step (restores = true) keeps the claim held.
        fun attempt(restores: Boolean = false, operation: () -> Unit) {
            try {
                operation()
            } catch (exception: Exception) {
                pending = exception
                if (restores) releaseFailure = exception
            }
        }
        if (device != null) {
            attempt { device.removeDataListener(dataListener) }
            attempt { device.removeStatusListener(statusListener) }
            attempt { if (device.isReadPending) device.cancelRead() }
            // A failed restoration is rethrown but does not keep the claim. The profile stays
            // FAILED.
            attempt { if (!restoreCodeIdType(device)) error("Scanner output profile restoration could not be verified") }
            attempt(restores = true) { device.release() }
        }
        if (currentManager != null) {
            attempt(restores = true) { currentManager.release(EMDKManager.FEATURE_TYPE.BARCODE) }
            attempt(restores = true) { currentManager.release() }
        }
        // Keep the process-wide claim while an open is still in flight or if a
        // release could not be confirmed.
        if (!opening && releaseFailure == null) releaseClaim()
        pending?.let { throw it }
    }

    /**
     * Runs on an EMDK thread, so profile is read once into a local. For example, two records give
     * noData(true), while a failed result, an empty payload or an AIM payload that split rejects
     * gives noData(false).
     */
    internal val dataListener = Scanner.DataListener { collection ->
        val profile = profile
        if (profile == Profile.AIM || profile == Profile.PLAIN) {
            var capture: ScannerCapture? = null
            val data = collection?.scanData
            var multiple = false
            if (collection?.result == ScannerResults.SUCCESS && !data.isNullOrEmpty()) {
                if (data.size != 1) multiple = true
                else {
                    val record = data.single()
                    val payload = record?.data
                    val symbology = record?.labelType?.toString() ?: "UNKNOWN"
                    if (!payload.isNullOrEmpty()) capture = if (profile == Profile.PLAIN) ScannerCapture.of(payload, symbology, record.rawData) else AimOutputProfile.split(payload, symbology)?.let { ScannerCapture.of(it.payload, symbology, record.rawData, it.aimIdentifier) }
                }
            }
            main.post {
                // A capture goes to scanned(). Anything else goes to noData() with the multiple
                // flag.
                if (!closed) capture?.let { listener?.scanned(it) } ?: listener?.noData(multiple)
            }
        }
    }

    internal val statusListener = Scanner.StatusListener { status ->
        main.post {
            if (closed) return@post
            if (status.state == StatusData.ScannerStates.IDLE) {
                when (profile) {
                    Profile.AIM, Profile.PLAIN -> listener?.idle()
                    Profile.PENDING -> idleSeenBeforeProfile = true
                    Profile.FAILED -> {}
                }
            } else if (status.state == StatusData.ScannerStates.ERROR) listener?.failed()
        }
    }

    /**
     * Returns false only when the readback is indeterminate and the original value cannot be
     * restored. Devices without the parameter count as PLAIN.
     */
    private fun applyAimProfile(device: Scanner): Boolean {
        val config = device.getConfig()
        // Devices without the code ID parameter fall back to plain output.
        if (!config.isParamSupported("config.scanParams.codeIdType")) {
            profile = Profile.PLAIN
            return true
        }
        val original = config.scanParams.codeIdType
        originalCodeIdType = original
        codeIdTypeChanged = true
        config.scanParams.codeIdType = ScannerConfig.CodeIdType.AIM
        try { device.setConfig(config) }
        catch (_: Exception) { Log.w("Scanner", "AIM output profile could not be applied") }
        // Classify the outcome from a fresh read-back of the config.
        val readback = try { device.getConfig().scanParams.codeIdType } catch (_: Exception) { null }
        when (classifyAimReadback(original, ScannerConfig.CodeIdType.AIM, readback)) {
            AimReadback.CONFIRMED -> {
                // If the device was already on AIM, nothing was changed, so there is nothing to
                // restore on close.
                codeIdTypeChanged = original != ScannerConfig.CodeIdType.AIM
                profile = Profile.AIM
            }
            AimReadback.UNCHANGED -> {
                codeIdTypeChanged = false
                profile = Profile.PLAIN
            }
            AimReadback.INDETERMINATE -> {
                // An uncertain outcome is settled by restoring the original value and using plain
                // output.
                if (restoreCodeIdType(device)) profile = Profile.PLAIN
                else return false
            }
        }
        return true
    }

    /**
     * Returns true when nothing was recorded or changed. The profile is set to FAILED first, so
     * scans are dropped during and after the restore unless the caller resets it. Success is
     * judged from a fresh readback.
     */
    private fun restoreCodeIdType(device: Scanner): Boolean {
        val original = originalCodeIdType ?: return true
        if (!codeIdTypeChanged) return true
        profile = Profile.FAILED
        val restored = try {
            val config = device.getConfig()
            config.scanParams.codeIdType = original
            device.setConfig(config)
            device.getConfig().scanParams.codeIdType == original
        } catch (_: Exception) { false }
        if (restored) codeIdTypeChanged = false
        return restored
    }

    private fun releaseClaim() {
        if (!ownsClaim) return
        ownsClaim = false
        managerClaimed = false
    }

    companion object {
        /**
         * Shared by all driver instances in the process. Only releaseClaim on the owning instance
         * clears it.
         */
        private var managerClaimed = false
    }
}
