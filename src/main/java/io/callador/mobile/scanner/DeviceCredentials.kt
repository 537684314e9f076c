package io.callador.mobile.scanner

import android.content.Context
import java.io.Closeable
import java.util.UUID

/**
 * This device's identity for one server, kept in the app's private storage: an id made on the device
 * and the secret the server hands out when the device registers. A closed instance sends no headers.
 */
internal class DeviceCredentials(context: Context, server: String) : Closeable {
   private val preferences = context.getSharedPreferences("device-${server.sha256().take(16)}", Context.MODE_PRIVATE)
   @Volatile private var closed = false

   init {
      if (preferences.getString(DEVICE_ID, null).isNullOrBlank()) restartPendingEnrollment()
   }

   val deviceId: String get() = preferences.getString(DEVICE_ID, null).orEmpty()

   /** Null until the server has answered a registration. */
   val secret: String? get() = preferences.getString(SECRET, null)

   fun registered(secret: String) {
      check(!closed) { "Device credentials are closed." }
      preferences.edit().putString(SECRET, secret).apply()
   }

   fun headers(): Map<String, String> {
      if (closed) return emptyMap()
      val secret = secret ?: return mapOf("X-QQQ-Device-Id" to deviceId)
      return mapOf("X-QQQ-Device-Id" to deviceId, "X-QQQ-Device-Secret" to secret)
   }

   /** The token the server issued with this device's approval, if any. */
   fun sessionToken(): String? = if (closed) null else preferences.getString(TOKEN, null)

   fun approvedToken(token: String?) {
      if (!closed) preferences.edit().putString(TOKEN, token).apply()
   }

   /** Drops the identity whose secret never arrived; the next status check registers a new one. */
   fun restartPendingEnrollment() {
      preferences.edit().putString(DEVICE_ID, UUID.randomUUID().toString()).remove(SECRET).remove(TOKEN).apply()
   }

   override fun close() {
      closed = true
   }

   private companion object {
      const val DEVICE_ID = "deviceId"
      const val SECRET = "secret"
      const val TOKEN = "sessionToken"
   }
}
