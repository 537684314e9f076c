/* STAND-IN for the Zebra EMDK (served by no registry): only what ZebraScannerDriver calls. */
package com.symbol.emdk.barcode;

public class ScannerConfig {
    public enum CodeIdType { NONE, AIM, SYMBOL }

    public static class ScanParams {
        public CodeIdType codeIdType = CodeIdType.NONE;
    }

    public ScanParams scanParams = new ScanParams();

    public boolean isParamSupported(String name) {
        return "config.scanParams.codeIdType".equals(name);
    }
}
