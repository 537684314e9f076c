/* STAND-IN for the Zebra EMDK (served by no registry): only what ZebraScannerDriver calls. */
package com.symbol.emdk;

public class EMDKResults {
    public enum STATUS_CODE { SUCCESS, FAILURE, EMDK_NOT_OPENED }

    public STATUS_CODE statusCode;

    public EMDKResults(STATUS_CODE statusCode) {
        this.statusCode = statusCode;
    }
}
