package io.callador.mobile.scanner

/** Hex-formats one digest byte for the per-server DataStore filename. */
internal object HexByteFormatter : (Byte) -> CharSequence {
   /**
    * Zero-padded to two digits, so 10 gives 0a and -1 gives ff.
    */
   override fun invoke(byte: Byte): CharSequence = "%02x".format(byte)
}

/** The SHA-256 of these bytes, as 64 lowercase hex digits. */
internal fun ByteArray.sha256(): String =
   java.security.MessageDigest.getInstance("SHA-256").digest(this).joinToString(separator = "", transform = HexByteFormatter)

/** The SHA-256 of this string's UTF-8 bytes, as 64 lowercase hex digits. */
internal fun String.sha256(): String = toByteArray().sha256()
