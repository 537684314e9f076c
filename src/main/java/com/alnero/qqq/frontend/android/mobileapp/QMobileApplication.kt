package com.alnero.qqq.frontend.android.mobileapp

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile

import com.alnero.qqq.frontend.android.mobileapp.container.QAppContainer
import com.alnero.qqq.frontend.android.mobileapp.container.QDefaultAppContainer
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/**
 * The root class for a QQQ mobile app.
 */
class QMobileApplication : Application()
{
    /**
     * AppContainer instance used by the rest of classes to obtain dependencies
     */
   lateinit var container: QAppContainer

    override fun onCreate()
    {
        super.onCreate()

        // The session is kept in the application's DataStore (one per process).
        QViewModel.dataStore = PreferenceDataStoreFactory.create { preferencesDataStoreFile("qqq_settings") }
        // Assigned once per process, before any activity is created, so activities can read
        // container without hitting an uninitialized lateinit.
        container = QDefaultAppContainer()
    }
}
