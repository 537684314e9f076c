package com.alnero.qqq.frontend.android.mobileapp.container

import com.alnero.qqq.frontend.android.core.controllers.NetworkQQQRepository
import com.alnero.qqq.frontend.android.core.controllers.QQQRepository
import com.alnero.qqq.frontend.android.mobileapp.data.SettingsRepository
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/**
 * Concrete implementation of the Dependency Injection container.
 */
class QDefaultAppContainer : QAppContainer
{
   /**
    * Data source object to be used across the whole application.
    *
    * Initialized lazily, so it will only be created when first needed,
    * pointing at the first available environment.
    */
   override val qqqRepository: QQQRepository by lazy {
      // Evaluated on first access, so the list must be set and non-empty by then. Later list
      // changes do not move an existing repository.
      NetworkQQQRepository(
         baseUrl = QAppContainer.availableEnvironments[0].baseUrl
      )

   }

   /**
    * The session is kept in the application's DataStore.
    */
   override val settingsRepository: SettingsRepository by lazy { SettingsRepository(QViewModel.dataStore) }
}
