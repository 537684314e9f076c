/*
 * Manages a hardware scanner driver's open, read and close cycle, passing each armed read's
 * capture to onScan and reporting progress through onStatus. setActive opens a driver with a
 * listener whose callbacks do nothing unless the generation token and driver instance still match.
 * setAccepting and the driver's idle callback both go through arm, which starts a read only when
 * active, accepting, idle and not already armed. Driver exceptions go to fail, which bumps the
 * generation and releases the driver. A failed close sets releaseFailed, which blocks any later
 * activation.
 */
package io.callador.mobile.scanner

/**
 * Owns the lifetime of the platform scanner driver. Every state-changing
 * operation invalidates older callbacks with a generation token.
 */
internal class ScannerInputSession(
    private val createDriver: () -> ScannerDriver?,
    private val onScan: (ScannerCapture) -> Unit,
    private val onStatus: (message: String, reconnectAvailable: Boolean) -> Unit,
    private val canAcceptInput: () -> Boolean = { true },
) {
    private var driver: ScannerDriver? = null
    // Each listener captures this value when its driver opens, so callbacks from a replaced or
    // failed driver become no-ops after setActive or fail increments it.
    private var generation = 0L
    private var active = false
    private var accepting = false
    private var idle = false
    private var armed = false
    // This is never cleared here, so once close fails, setActive(true) and reconnect do nothing
    // for the rest of this object's life.
    private var releaseFailed = false
    private var readNotice: String? = null

    fun setActive(value: Boolean) {
        if (active == value) return
        active = value
        // The generation is bumped before release so that any callback the old driver fires while
        // closing fails current().
        generation++
        release()
        if (!value || releaseFailed) return

        val candidate = try {
            createDriver()
        } catch (_: Exception) {
            null
        }
        if (candidate == null) {
            onStatus(
                "Hardware scanning is unavailable. Enter a barcode and submit it manually.",
                false,
            )
            return
        }

        driver = candidate
        readNotice = null
        val token = generation
        onStatus("Connecting to scanner…", false)
        try {
            candidate.open(
                object : ScannerDriver.Listener {
                    override fun idle() {
                        if (!current(token, candidate)) return
                        try {
                            // An idle report with no read pending means the earlier armed read
                            // ended without a capture, so armed is cleared to let arm start a new
                            // read.
                            if (!candidate.isReadPending) {
                                armed = false
                            }
                            idle = true
                            arm()
                        } catch (_: Exception) {
                            fail()
                        }
                    }

                    override fun scanned(capture: ScannerCapture) {
                        // A capture is dropped unless this is the live driver, a read was armed
                        // and the host is accepting; for example, a trigger press after
                        // setAccepting(false) is ignored.
                        if (
                            !current(token, candidate) ||
                            !accepting ||
                            !armed ||
                            !canAcceptInput()
                        ) {
                            return
                        }
                        // Both flags are cleared before onScan so that one armed read yields at
                        // most one capture, and nothing re-arms until the host calls
                        // setAccepting(true).
                        armed = false
                        accepting = false
                        readNotice = null
                        onStatus("Waiting for scan confirmation…", false)
                        onScan(capture)
                        try {
                            // onScan may have replaced or released the driver, so the read is
                            // cancelled only if this candidate is still the session's driver.
                            if (driver === candidate && candidate.isReadPending) {
                                candidate.cancelRead()
                            }
                        } catch (_: Exception) {
                            fail()
                        }
                    }

                    override fun noData(multipleBarcodes: Boolean) {
                        // Only the multiple-barcode case sets a notice, and readNotice keeps it so
                        // that arm shows it again instead of the ready message.
                        if (!current(token, candidate) || !accepting) return
                        if (multipleBarcodes) {
                            readNotice =
                                "Multiple barcodes were rejected. Scan one barcode at a time."
                            onStatus(requireNotNull(readNotice), false)
                        }
                    }

                    override fun failed() {
                        if (!current(token, candidate)) return
                        fail()
                    }
                },
            )
        } catch (_: Exception) {
            fail()
        }
    }

    /** Closes and reopens the driver while the session is active. */
    fun reconnect() {
        if (!active || releaseFailed) return
        setActive(false)
        setActive(true)
    }

    fun setAccepting(value: Boolean) {
        accepting = value
        // A cancel is sent only when a read was actually started; with true, arm still does
        // nothing until the driver has reported idle.
        if (!value && armed) {
            armed = false
            try {
                driver?.cancelRead()
            } catch (_: Exception) {
                fail()
            }
        }
        if (value) arm()
    }

    private fun arm() {
        val candidate = driver ?: return
        if (!active || !accepting || !idle || armed || !canAcceptInput()) return
        try {
            // A read is already outstanding, so a second one is not started.
            if (candidate.isReadPending) return
            armed = true
            idle = false
            candidate.read()
            // read() may call back synchronously and clear armed or the driver, so the ready
            // status is shown only if this read is still live.
            if (driver === candidate && armed) {
                onStatus(readNotice ?: "Scanner ready. Press the handheld trigger.", false)
            }
        } catch (_: Exception) {
            fail()
        }
    }

    private fun current(token: Long, candidate: ScannerDriver): Boolean =
        active && generation == token && driver === candidate

    private fun fail() {
        // reconnectAvailable is true only if the close succeeded, because reconnecting after a
        // failed release is refused.
        generation++
        val released = release()
        onStatus(
            if (released)
                "Hardware scanning is unavailable. Reconnect the scanner or enter a barcode manually."
            else
                "Scanner release could not be confirmed. Restart QQQ Mobile before using the scanner.",
            released,
        )
    }

    private fun release(): Boolean {
        val current = driver
        // The driver is cleared before close so that callbacks fired during close fail current().
        driver = null
        idle = false
        armed = false
        try {
            current?.close()
        } catch (_: Exception) {
            releaseFailed = true
            onStatus(
                "Scanner release could not be confirmed. Restart QQQ Mobile before using the scanner.",
                false,
            )
            return false
        }
        return true
    }
}
