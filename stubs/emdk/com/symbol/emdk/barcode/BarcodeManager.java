/* STAND-IN for the Zebra EMDK (served by no registry): only what ZebraScannerDriver calls. */
package com.symbol.emdk.barcode;

import com.symbol.emdk.EMDKBase;
import stubs.emdk.EmdkDevice;

public class BarcodeManager extends EMDKBase {
    public enum DeviceIdentifier { DEFAULT, INTERNAL_IMAGER1, BLUETOOTH_IMAGER1 }

    private Scanner scanner;

    public synchronized Scanner getDevice(DeviceIdentifier identifier) {
        if (scanner == null) scanner = EmdkDevice.attach();
        return scanner;
    }

    public synchronized void release() {
        if (scanner != null) scanner.release();
        scanner = null;
    }
}
