/*
 * STAND-IN for the Zebra EMDK (served by no registry): only what ZebraScannerDriver calls. The manager
 * opens at once, calling onOpened before getEMDKManager returns; its barcode feature is the single
 * scanner of stubs.emdk.EmdkDevice.
 */
package com.symbol.emdk;

import android.content.Context;
import com.symbol.emdk.barcode.BarcodeManager;
import stubs.emdk.EmdkDevice;

public class EMDKManager {
    public enum FEATURE_TYPE { BARCODE, PROFILE, VERSION }

    public interface EMDKListener {
        void onOpened(EMDKManager manager);

        void onClosed();
    }

    private BarcodeManager barcode;
    private boolean released;

    private EMDKManager() {
    }

    public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
        if (context == null || listener == null) throw new IllegalArgumentException("context and listener are required");
        if (!EmdkDevice.present()) return new EMDKResults(EMDKResults.STATUS_CODE.EMDK_NOT_OPENED);
        EMDKManager manager = new EMDKManager();
        listener.onOpened(manager);
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS);
    }

    public synchronized EMDKBase getInstance(FEATURE_TYPE type) {
        if (released) throw new IllegalStateException("EMDKManager released");
        if (type != FEATURE_TYPE.BARCODE) return null;
        if (barcode == null) barcode = new BarcodeManager();
        return barcode;
    }

    public synchronized void release(FEATURE_TYPE type) {
        if (type == FEATURE_TYPE.BARCODE && barcode != null) {
            barcode.release();
            barcode = null;
        }
    }

    public synchronized void release() {
        release(FEATURE_TYPE.BARCODE);
        released = true;
    }
}
