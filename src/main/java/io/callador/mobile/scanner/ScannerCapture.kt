/*
 * Carries a barcode with its symbology, plus optional raw bytes as Base64 and an AIM identifier.
 * The identifier is checked on construction, and toString shows only whether each optional part is
 * present.
 */
package io.callador.mobile.scanner

import java.util.Base64

data class ScannerCapture(
    val barcode: String,
    val symbology: String,
    val rawDataBase64: String? = null,
    val aimIdentifier: String? = null
) {
    init {
        // Throws IllegalArgumentException unless the identifier is a closing bracket, a letter,
        // then a letter or digit, such as ]C1.
        require(aimIdentifier == null || AIM.matches(aimIdentifier)) { "Invalid AIM identifier." }
    }

    override fun toString(): String =
        "ScannerCapture(redacted, raw=${if (rawDataBase64 == null) "absent" else "present"}, " +
            "aim=${if (aimIdentifier == null) "absent" else "present"})"

    companion object {
        const val MAX_RAW_BYTES = 8 * 1024
        private val AIM = Regex("\\][A-Za-z][0-9A-Za-z]")

        fun manual(barcode: String): ScannerCapture =
            ScannerCapture(barcode = barcode, symbology = "MANUAL")

        fun of(
            barcode: String,
            symbology: String,
            rawData: ByteArray? = null,
            aimIdentifier: String? = null
        ): ScannerCapture = ScannerCapture(
            barcode,
            symbology,
            rawData?.takeIf { it.isNotEmpty() && it.size <= MAX_RAW_BYTES }
                ?.let(Base64.getEncoder()::encodeToString),
            aimIdentifier
        )
    }
}
