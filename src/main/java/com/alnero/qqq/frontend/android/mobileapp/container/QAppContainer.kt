package com.alnero.qqq.frontend.android.mobileapp.container

import android.app.Application
import com.alnero.qqq.frontend.android.core.controllers.NetworkQQQRepository
import com.alnero.qqq.frontend.android.core.controllers.QQQRepository
import com.alnero.qqq.frontend.android.core.model.Environment
import com.alnero.qqq.frontend.android.mobileapp.data.SettingsRepository

/**
 * Dependency Injection container at the application level.
 */
interface QAppContainer
{
   // availableEnvironments is shared by every container and must be assigned before first read, or
   // the lateinit access throws.
   companion object
   {
      /**
       * List of all environments that we can point to.
       */
      lateinit var availableEnvironments: List<Environment>

      /**
       * Header carrying this device's session token on requests to its own server.
       */
      const val DEVICE_SESSION_HEADER = "X-QQQ-Device-Session"

      /**
       * The container for one server, as a host builds it: the repository talks only to that
       * server (the device's session token goes only there), and the settings repository comes
       * from the host's persistence for that server.
       */
      operator fun invoke(
         server: String,
         sessionPersistenceFactory: () -> SettingsRepository,
         application: Application,
         sessionTokenProvider: () -> String?,
      ): QAppContainer = QServerAppContainer(server, sessionPersistenceFactory, application, sessionTokenProvider)
   }

   /**
    * Repository for handling and loading data from Qqq backend APIs
    */
   val qqqRepository: QQQRepository

   /**
    * Where the signed-in session is kept.
    */
   val settingsRepository: SettingsRepository

   /**
    * The environment the repository starts on.
    */
   val environment: Environment
      get() = availableEnvironments[0]
}

/**
 * A container bound to one server.
 */
class QServerAppContainer(
   val server: String,
   sessionPersistenceFactory: () -> SettingsRepository,
   val application: Application,
   private val sessionTokenProvider: () -> String?,
) : QAppContainer
{
   override val qqqRepository: QQQRepository by lazy {
      NetworkQQQRepository(server = server, headersForServer = ::deviceSessionHeaders)
   }

   override val settingsRepository: SettingsRepository by lazy(sessionPersistenceFactory)

   override val environment: Environment
      get() = QAppContainer.availableEnvironments.firstOrNull { it.baseUrl == server } ?: Environment(server, server)

   // Exact match only: any other spelling of the server gets no token.
   private fun deviceSessionHeaders(requestedServer: String): Map<String, String>
   {
      val token = if(requestedServer == server) sessionTokenProvider() else null
      return if(token.isNullOrBlank()) emptyMap() else mapOf(QAppContainer.DEVICE_SESSION_HEADER to token)
   }
}
