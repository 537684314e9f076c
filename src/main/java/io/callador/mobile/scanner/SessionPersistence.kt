package io.callador.mobile.scanner

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.alnero.qqq.frontend.android.mobileapp.data.SettingsRepository

/**
 * The session persistence for one server: its session is stored in that server's DataStore and
 * read back only for the same server URL.
 */
internal class SessionPersistence(server: String, store: DataStore<Preferences>) : SettingsRepository(store, owner = server)
