package io.callador.mobile.scanner

object AimOutputProfile {
    /**
     * The three-character AIM symbology identifier, e.g. "]Cm" or "]L0".
     */
    private val AIM = Regex("""\][A-Za-z][0-9A-Za-z]""")

    /** Expected AIM symbology character per label family. */
    private val FAMILY = mapOf(
        "CODE128" to 'C', "EAN128" to 'C', "GS1_128" to 'C', "GS1-128" to 'C',
        "CODE39" to 'A', "CODE93" to 'G', "I2OF5" to 'I',
        "QRCODE" to 'Q', "DATAMATRIX" to 'd', "PDF417" to 'L', "AZTEC" to 'z',
        "EAN13" to 'E', "EAN8" to 'E', "UPCA" to 'E', "UPCE0" to 'E', "UPCE1" to 'E',
    )

    data class Split(val aimIdentifier: String, val payload: String)

    /**
     * Strips the AIM prefix only when the shape matches AND the label's symbology family
     * corroborates the prefix. An unrecognized family strips with no secondary corroboration.
     */
    fun split(text: String, label: String): Split? {
        // The text must be longer than the three-character prefix, so the payload is never empty.
        // For example, "]Cm1234" splits into "]Cm" and "1234".
        if (text.length < 4 || !AIM.matches(text.take(3))) return null
        // "LABEL-TYPE-QRCODE" looks up "QRCODE", which expects 'Q'.
        val expected = FAMILY[label.removePrefix("LABEL-TYPE-")]
        // The second character is the symbology letter checked against the label family.
        if (expected != null && text[1] != expected) return null
        return Split(text.take(3), text.substring(3))
    }
}
