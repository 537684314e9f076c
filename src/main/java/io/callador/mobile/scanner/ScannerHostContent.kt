package io.callador.mobile.scanner

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import com.alnero.qqq.frontend.android.mobileapp.QMobileAppMain
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/**
 * The library's app (sign-in, apps, tables, processes) under the server's brand name. Its bounds
 * in the window are what app-content capture copies; when given, [currentScreen] is marked in
 * [renderedScreen] once it has been drawn.
 */
@Composable
internal fun ScannerActivity.ScannerHostContent(
   viewModel: QViewModel,
   brand: HostBrand,
   currentScreen: SessionScreen? = null,
   renderedScreen: MutableState<SessionScreen?>? = null,
) {
   Box(Modifier.fillMaxSize().onGloballyPositioned(CaptureBoundsUpdater(this))) {
      QMobileAppMain(viewModel, brand.displayName)
   }
   if (currentScreen != null && renderedScreen != null) {
      LaunchedEffect(currentScreen) { ScannerHostFrameSync(currentScreen, renderedScreen).run() }
   }
}
