package com.alnero.qqq.frontend.android.mobileapp.container

import com.alnero.qqq.frontend.android.core.controllers.QQQRepository
import com.alnero.qqq.frontend.android.core.model.Environment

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
   }

   /**
    * Repository for handling and loading data from Qqq backend APIs
    */
   val qqqRepository: QQQRepository
}
