/*
 * Sends an access token to the repository's manage-session call and returns its response.
 */
package com.alnero.qqq.frontend.android.mobileapp.viewmodel

import com.alnero.qqq.frontend.android.core.model.metadata.authentication.ManageSessionRequest
import com.alnero.qqq.frontend.android.core.model.metadata.authentication.ManageSessionResponse

internal suspend fun completeAuth0Login(model: QViewModel, accessToken: String): ManageSessionResponse {
  // Only the token is supplied; the request's second argument is null.
  return model.qqqRepository.manageSession(ManageSessionRequest(accessToken, null))
}
