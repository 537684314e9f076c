/* STAND-IN for the Zebra EMDK (served by no registry): only what ZebraScannerDriver calls. */
package com.symbol.emdk.barcode;

public enum ScannerResults { SUCCESS, FAILURE, SCANNER_NOT_ENABLED }
