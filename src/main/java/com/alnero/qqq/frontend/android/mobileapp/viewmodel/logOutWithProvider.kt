package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import com.alnero.qqq.frontend.android.core.model.metadata.authentication.NativeLogoutData
import com.alnero.qqq.frontend.android.mobileapp.ui.authentication.OAuth2LogoutBinding
import kotlin.jvm.internal.Ref

// Log out at the provider and keep the returned logout data.
internal suspend fun QViewModel.logOutWithProvider(material: Ref.ObjectRef<NativeLogoutData?>, binding: OAuth2LogoutBinding) {
   // Set only when the call returns; if it throws, the caller's earlier value stays.
   material.element = qqqRepository.logoutWithProvider(binding.postLogoutRedirectUri)
}
