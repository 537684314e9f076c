/* STAND-IN for the Zebra EMDK (served by no registry): only what ZebraScannerDriver calls. */
package com.symbol.emdk.barcode;

import java.util.ArrayList;

/**
 * LabelType here has sixteen values, while the EMDK's LabelType lists many more symbologies, which
 * have no constant in this stub.
 */
public class ScanDataCollection {
    public enum LabelType {
        CODE128, EAN128, GS1_128, CODE39, CODE93, I2OF5, QRCODE, DATAMATRIX, PDF417, AZTEC,
        EAN13, EAN8, UPCA, UPCE0, UPCE1, UNDEFINED
    }

    public static class ScanData {
        private final String data;
        private final LabelType labelType;
        private final byte[] rawData;

        public ScanData(String data, LabelType labelType, byte[] rawData) {
            this.data = data;
            this.labelType = labelType;
            this.rawData = rawData;
        }

        public String getData() {
            return data;
        }

        public LabelType getLabelType() {
            return labelType;
        }

        public byte[] getRawData() {
            return rawData;
        }
    }

    private final ScannerResults result;
    private final ArrayList<ScanData> scanData;

    public ScanDataCollection(ScannerResults result, ArrayList<ScanData> scanData) {
        this.result = result;
        this.scanData = scanData;
    }

    public ScannerResults getResult() {
        return result;
    }

    public ArrayList<ScanData> getScanData() {
        return scanData;
    }
}
