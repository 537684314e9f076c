/*
 * STAND-IN for the Zebra EMDK (served by no registry): only what ZebraScannerDriver calls. The hardware
 * behind it is stubs.emdk.EmdkDevice: a trigger press delivers a scan only while a read is pending, as
 * on the device, and each finished read reports IDLE.
 */
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Scanner {
    public enum TriggerType { HARD, SOFT_ONCE, SOFT_ALWAYS }

    public interface DataListener {
        void onData(ScanDataCollection collection);
    }

    public interface StatusListener {
        void onStatus(StatusData status);
    }

    public TriggerType triggerType = TriggerType.HARD;

    private final List<DataListener> dataListeners = new CopyOnWriteArrayList<>();
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final ScannerConfig.CodeIdType[] codeIdType;
    private boolean enabled;
    private boolean readPending;
    private boolean released;

    /** Made by stubs.emdk.EmdkDevice; the code-ID setting belongs to the device, so it outlives this handle. */
    public Scanner(ScannerConfig.CodeIdType[] codeIdType) {
        this.codeIdType = codeIdType;
    }

    public void addDataListener(DataListener listener) {
        dataListeners.add(listener);
    }

    public void removeDataListener(DataListener listener) {
        dataListeners.remove(listener);
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public void enable() {
        usable();
        enabled = true;
        status(StatusData.ScannerStates.IDLE);
    }

    public void read() {
        usable();
        if (!enabled) throw new IllegalStateException("Scanner not enabled");
        // Misuse throws IllegalStateException in this stub, whereas the EMDK's Scanner methods
        // throw its checked ScannerException.
        if (readPending) throw new IllegalStateException("A read is already pending");
        readPending = true;
        status(StatusData.ScannerStates.WAITING);
    }

    public void cancelRead() {
        usable();
        if (!readPending) return;
        readPending = false;
        status(StatusData.ScannerStates.IDLE);
    }

    public boolean isReadPending() {
        return readPending;
    }

    public ScannerConfig getConfig() {
        usable();
        ScannerConfig config = new ScannerConfig();
        config.scanParams.codeIdType = codeIdType[0];
        return config;
    }

    public void setConfig(ScannerConfig config) {
        usable();
        if (readPending) throw new IllegalStateException("Cannot set the configuration while a read is pending");
        codeIdType[0] = config.scanParams.codeIdType;
    }

    public void release() {
        released = true;
        enabled = false;
        readPending = false;
        dataListeners.clear();
        statusListeners.clear();
    }

    /** The trigger: true when the scan was read, false when no read was pending. */
    public boolean trigger(String data, ScanDataCollection.LabelType labelType, String aimIdentifier) {
        if (released || !enabled || !readPending) return false;
        readPending = false;
        status(StatusData.ScannerStates.SCANNING);
        String output = codeIdType[0] == ScannerConfig.CodeIdType.AIM ? aimIdentifier + data : data;
        ArrayList<ScanDataCollection.ScanData> items = new ArrayList<>();
        items.add(new ScanDataCollection.ScanData(output, labelType, data.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        ScanDataCollection collection = new ScanDataCollection(ScannerResults.SUCCESS, items);
        // Listeners run here on the caller's thread before trigger returns, unlike the EMDK, which
        // delivers onData and onStatus on a thread of its own.
        for (DataListener listener : dataListeners) listener.onData(collection);
        status(StatusData.ScannerStates.IDLE);
        return true;
    }

    private void status(StatusData.ScannerStates state) {
        StatusData data = new StatusData(state);
        for (StatusListener listener : statusListeners) listener.onStatus(data);
    }

    private void usable() {
        if (released) throw new IllegalStateException("Scanner released");
    }
}
