package io.callador.mobile.scanner

import java.io.File

/** Supplies the file for one server's per-session preferences DataStore. */
internal class SessionDataStoreFile(
   private val activity: ScannerActivity,
   private val hash: String
) : () -> File {
   /**
    * Kept under noBackupFilesDir so session preferences stay out of device backups.
    */
   override fun invoke(): File = File(
      activity.noBackupFilesDir,
      "session-$hash.preferences_pb"
   )
}
