package com.alnero.qqq.frontend.android.mobileapp.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

/**
 * The signed-in session (its UUID and the user's full name) kept in the DataStore it is given.
 * With an owner, the stored session is read back only by a repository of that same owner, so a
 * session saved for one server is never offered to another.
 */
open class SettingsRepository(private val dataStore: DataStore<Preferences>, private val owner: String = "")
{
   /** A stored session; blank values mean none. */
   data class StoredSession(val sessionUUID: String, val userFullName: String)

   suspend fun read(): StoredSession
   {
      val preferences = dataStore.data.first()
      if((preferences[OWNER] ?: "") != owner)
      {
         return StoredSession("", "")
      }
      return StoredSession(preferences[SESSION_UUID] ?: "", preferences[USER_FULL_NAME] ?: "")
   }

   suspend fun setSessionUUID(sessionUUID: String)
   {
      dataStore.edit { it[OWNER] = owner; it[SESSION_UUID] = sessionUUID }
   }

   suspend fun setSessionUserFullName(userFullName: String)
   {
      dataStore.edit { it[OWNER] = owner; it[USER_FULL_NAME] = userFullName }
   }

   private companion object
   {
      val OWNER = stringPreferencesKey("session_owner")
      val SESSION_UUID = stringPreferencesKey("session_uuid")
      val USER_FULL_NAME = stringPreferencesKey("session_user_full_name")
   }
}
