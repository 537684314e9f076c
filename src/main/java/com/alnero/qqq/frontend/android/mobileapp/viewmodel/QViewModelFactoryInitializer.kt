package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.alnero.qqq.frontend.android.mobileapp.QMobileApplication

/**
 * ViewModelInitializer implementation for a QViewModel
 */
private object QViewModelFactoryInitializer : Function1<CreationExtras, QViewModel>
{
   override fun invoke(extras: CreationExtras): QViewModel
   {
      // Throws if the application is missing or not a QMobileApplication, because the cast is
      // unchecked.
      val qqqApplication = extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as QMobileApplication
      return (QViewModel(qqqApplication.container.qqqRepository, QViewModel.dataStore))
   }
}

/**
 * The factory for a QViewModel of a QMobileApplication: its container's repository and the
 * application's DataStore.
 */
val QViewModel.Companion.Factory: ViewModelProvider.Factory
   get() = viewModelFactory { initializer(QViewModelFactoryInitializer) }
