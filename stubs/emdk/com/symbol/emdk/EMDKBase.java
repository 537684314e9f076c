/* STAND-IN for the Zebra EMDK (served by no registry): only what ZebraScannerDriver calls. See stubs/emdk/stubs/emdk/EmdkDevice.java. */
package com.symbol.emdk;

public class EMDKBase {
}
