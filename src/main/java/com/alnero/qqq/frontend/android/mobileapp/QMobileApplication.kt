package com.alnero.qqq.frontend.android.mobileapp

import android.app.Application

import com.alnero.qqq.frontend.android.mobileapp.container.QAppContainer
import com.alnero.qqq.frontend.android.mobileapp.container.QDefaultAppContainer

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

        // Assigned once per process, before any activity is created, so activities can read
        // container without hitting an uninitialized lateinit.
        container = QDefaultAppContainer()
    }
}
