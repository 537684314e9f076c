/*
 * Keeps preferences in memory: each collection of data emits the snapshot current at that moment
 * and then completes, as flowOf does, while updateData stores whatever the transform returns.
 */
package com.alnero.qqq.frontend.android.mobileapp.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Mock Implementation of the DataStore preferences that is backed by memory. Useful for tests.
 */
class MockPreferencesDataStore : DataStore<Preferences>
{
   var preferences: Preferences = emptyPreferences().toMutablePreferences()

   override val data : Flow<Preferences>
      get() = flowOf(preferences)

   override suspend fun updateData(transform: suspend (t: Preferences) -> Preferences): Preferences
   {
      // The transform's result replaces the stored snapshot and is returned as the new data.
      this.preferences = transform(preferences)
      return this.preferences
   }
}
