package io.callador.mobile.scanner

/** Hex-formats one digest byte for the per-server DataStore filename. */
internal object HexByteFormatter : (Byte) -> CharSequence {
   /**
    * Zero-padded to two digits, so 10 gives 0a and -1 gives ff.
    */
   override fun invoke(byte: Byte): CharSequence = "%02x".format(byte)
}
