/*
 * STAND-IN for a Zebra handheld's scan engine behind the EMDK stand-in (com.symbol.emdk): one scanner
 * whose trigger presses the run or a test feeds with scan(...). present(false) makes the EMDK refuse to
 * open, as on a device without the service.
 */
package stubs.emdk;

import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import java.util.Map;

public final class EmdkDevice {
    /** AIM symbology identifiers the engine prefixes when the code-ID type is AIM. */
    private static final Map<ScanDataCollection.LabelType, String> AIM = Map.ofEntries(
        Map.entry(ScanDataCollection.LabelType.CODE128, "]C0"), Map.entry(ScanDataCollection.LabelType.GS1_128, "]C1"),
        Map.entry(ScanDataCollection.LabelType.EAN128, "]C1"), Map.entry(ScanDataCollection.LabelType.CODE39, "]A0"),
        Map.entry(ScanDataCollection.LabelType.CODE93, "]G0"), Map.entry(ScanDataCollection.LabelType.I2OF5, "]I0"),
        Map.entry(ScanDataCollection.LabelType.QRCODE, "]Q1"), Map.entry(ScanDataCollection.LabelType.DATAMATRIX, "]d1"),
        Map.entry(ScanDataCollection.LabelType.PDF417, "]L0"), Map.entry(ScanDataCollection.LabelType.AZTEC, "]z0"),
        Map.entry(ScanDataCollection.LabelType.EAN13, "]E0"), Map.entry(ScanDataCollection.LabelType.EAN8, "]E4"),
        Map.entry(ScanDataCollection.LabelType.UPCA, "]E0"), Map.entry(ScanDataCollection.LabelType.UPCE0, "]E0"),
        Map.entry(ScanDataCollection.LabelType.UPCE1, "]E0"));

    private static boolean present = true;
    private static final ScannerConfig.CodeIdType[] codeIdType = { ScannerConfig.CodeIdType.NONE };
    private static Scanner scanner;

    private EmdkDevice() {
    }

    public static synchronized boolean present() {
        return present;
    }

    public static synchronized void present(boolean value) {
        present = value;
    }

    /** Called by BarcodeManager.getDevice: a new handle on the one scan engine. */
    public static synchronized Scanner attach() {
        scanner = new Scanner(codeIdType);
        return scanner;
    }

    /** Presses the trigger over a barcode; true when the scanner had a read pending and delivered it. */
    public static boolean scan(String data, ScanDataCollection.LabelType labelType) {
        Scanner current;
        synchronized (EmdkDevice.class) {
            current = scanner;
        }
        return current != null && current.trigger(data, labelType, AIM.getOrDefault(labelType, "]Z0"));
    }

    /** Whether an opened scanner is waiting for the trigger. */
    public static synchronized boolean reading() {
        return scanner != null && scanner.isReadPending();
    }
}
