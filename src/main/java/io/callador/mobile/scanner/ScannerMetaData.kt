/*
 * Holds the scanner screen's labels and input limit, and parse builds them from an untyped map,
 * falling back to defaults for absent keys. A present but invalid maxLength, acknowledgmentLabel
 * or manualEntryEnabled throws IllegalArgumentException. An unusable manualLabel or submitLabel
 * falls back to its default instead.
 */
package io.callador.mobile.scanner

data class ScannerMetaData(
    val manualLabel: String = "Manual barcode",
    val submitLabel: String = "Submit barcode",
    val maxLength: Int = 4096,
    val acknowledgmentLabel: String = "Saved scan",
    val manualEntryEnabled: Boolean = true,
) {
    companion object {
        fun parse(values: Map<String, Any?>): ScannerMetaData {
            val maximum = values["maxLength"]
            // Presence is tested rather than null, so an explicit null maxLength fails the require
            // below.
            val parsedMaximum = if (!values.containsKey("maxLength")) {
                4096
            } else {
                // Any Number is judged by its value: 12.0 passes as 12, 12.5 fails because toInt
                // gives 12.0, and 0 or 5000 fail the range check.
                val number = (maximum as? Number)?.toDouble()
                require(number != null && !number.isInfinite() && number.isFinite() &&
                    number in 1.0..4096.0 && number == number.toInt().toDouble()) {
                    "SCANNER maxLength must be an integer between 1 and 4096."
                }
                number.toInt()
            }
            val acknowledgment = if (values.containsKey("acknowledgmentLabel")) {
                val candidate = values["acknowledgmentLabel"]
                // The label must be a String of 1 to 80 characters, with no outer whitespace,
                // control, format or separator characters, and no angle brackets; " Saved" fails
                // the trim check.
                require(candidate is String && candidate.length in 1..80 &&
                    candidate.isNotBlank() && candidate == candidate.trim() &&
                    candidate.none {
                        Character.isISOControl(it) ||
                            it.category == CharCategory.FORMAT ||
                            it.category == CharCategory.LINE_SEPARATOR ||
                            it.category == CharCategory.PARAGRAPH_SEPARATOR ||
                            it == '<' || it == '>'
                    }) {
                    "SCANNER acknowledgmentLabel must be a plain, single-line label between 1 and 80 characters."
                }
                candidate
            } else "Saved scan"
            val manualEnabled = if (!values.containsKey("manualEntryEnabled")) {
                true
            } else {
                val candidate = values["manualEntryEnabled"]
                // Only an actual Boolean passes, so a present null or the string "true" is
                // rejected.
                require(candidate is Boolean) { "SCANNER manualEntryEnabled must be a boolean." }
                candidate
            }
            return ScannerMetaData(
                manualLabel = (values["manualLabel"] as? String)?.takeIf { it.isNotBlank() } ?: "Manual barcode",
                submitLabel = (values["submitLabel"] as? String)?.takeIf { it.isNotBlank() } ?: "Submit barcode",
                maxLength = parsedMaximum,
                acknowledgmentLabel = acknowledgment,
                manualEntryEnabled = manualEnabled,
            )
        }
    }
}
