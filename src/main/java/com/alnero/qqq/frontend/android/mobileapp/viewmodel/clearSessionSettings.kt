package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import kotlinx.coroutines.sync.withLock

// Clear the settings repository session values under settingsMutex.
internal suspend fun QViewModel.clearSessionSettings() {
   // Both values are cleared under one lock, so readers never see only one cleared.
   settingsMutex.withLock {
      settingsRepository.setSessionUUID("")
      settingsRepository.setSessionUserFullName("")
   }
}
