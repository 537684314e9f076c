/*
 * Draws the app's root screen: an optional splash image, then a main frame with a modal navigation
 * drawer, its content, back handling and app-wide dialogs. The splash moves through SplashState
 * INITIAL, ACTIVE and DONE, and a LaunchedEffect keyed on that state drives each step; the main
 * frame appears only once the state is DONE. Dialog visibility lives in remembered boolean states,
 * which the drawer content, the main content and the logout effect all share. getDrawerActive
 * decides whether back presses go to the drawer or to the navigator's stack.
 */
package com.alnero.qqq.frontend.android.mobileapp

import android.annotation.SuppressLint
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.LeaveProcessDialog
import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.MenuDialog
import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.LocalBusinessNavigationEnabled
import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.LocalOpenDiagnostics
import com.alnero.qqq.frontend.android.mobileapp.ui.LocalProcessInputAllowed
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.TopLevelAppState

import kotlinx.coroutines.delay

/***************************************************************************
 ** top-level composable for the app: optional splash, then the nav drawer
 ** with the main content and the app-wide dialogs.
 ***************************************************************************/
@Composable
fun QMobileAppMain(qViewModel: QViewModel, title: String, splashImage: Painter? = null, showNetworkDialog: Boolean = true)
{
   ///////////////////////////////////
   // set up splash screen animation //
   ///////////////////////////////////
   val splashState = remember { mutableStateOf(if(splashImage != null && !qViewModel.didRunSplashAnimation) SplashState.INITIAL else SplashState.DONE) }
   // Used both as the splash's fade-out length and as the main frame's fade-in length, so
   // shortening it after a tap speeds up both transitions at once.
   val splashFadeOutMillis = remember { mutableIntStateOf(1500) }

   // Because the effect is keyed on the state, each change cancels the running coroutine and
   // starts the next branch. A tap that sets DONE during the 3000 ms delay therefore cancels it
   // before it can write DONE again.
   LaunchedEffect(splashState.value)
   {
      when(splashState.value)
      {
         SplashState.INITIAL ->
         {
            // Setting the view-model flag before ACTIVE means a later call to this composable
            // finds didRunSplashAnimation true and starts at DONE, so the splash runs once per
            // view model.
            if(!qViewModel.didRunSplashAnimation)
            {
               qViewModel.didRunSplashAnimation = true;
               splashState.value = SplashState.ACTIVE
            }
         }
         SplashState.ACTIVE ->
         {
            // The splash stays on screen for three seconds unless a tap ends it first.
            delay(3000)
            splashState.value = SplashState.DONE
         }
         else ->
         {}
      }
   }

   // With no image, splashState started at DONE, so only the main frame is composed and it fades
   // in at once.
   if(splashImage != null)
   {
      // initialOffsetY of it / 3 starts the image one third of its own height below its final
      // place, for example 300 px down for a 900 px image, then slides it up over 2500 ms.
      AnimatedVisibility(
         visible = splashState.value == SplashState.ACTIVE,
         enter = slideInVertically(
            animationSpec = tween(durationMillis = 2500, easing = FastOutSlowInEasing),
            initialOffsetY = { it / 3 }
         ),
         exit = fadeOut(animationSpec = tween(durationMillis = splashFadeOutMillis.intValue))
      ) {
         val interactionSource = remember { MutableInteractionSource() }
         // A tap anywhere on the image skips the splash, with no visual indication.
         Image(splashImage, null, Modifier.fillMaxSize().padding(20.dp).indication(interactionSource, null).clickable {
            // This must be set before the state change so that the exit and enter animations it
            // starts use 500 ms rather than 1500.
            splashFadeOutMillis.intValue = 500
            splashState.value = SplashState.DONE
         });
      }
   }

   ////////////////////////
   // set up app context //
   ////////////////////////
   val coroutineScope = rememberCoroutineScope()
   // Rebuilt only when the view model or the coroutine scope changes; otherwise the same drawer
   // state survives recomposition.
   val topLevelAppState = remember(qViewModel, coroutineScope) { TopLevelAppState(coroutineScope, qViewModel) };
   val showSettingsDialog = remember { mutableStateOf(false) }
   val showDiagnosticsDialog = remember { mutableStateOf(false) }
   val showAccountMenu = remember { mutableStateOf(false) }
   // Passed to the drawer content. While it stays 0, getDrawerActive skips its offset test.
   val navDrawerWidth = remember { mutableIntStateOf(0) }

   // Read once here and handed down to the main content.
   val processInputAllowed = LocalProcessInputAllowed.current
   // Passed into the drawer content along with the diagnostics flag.
   val openDiagnostics = LocalOpenDiagnostics.current

   // business navigation needs the local flag, an authenticated user, and no pending logout.
   val businessNavigationEnabled = LocalBusinessNavigationEnabled.current && qViewModel.isAuthenticated && !qViewModel.isLogoutRequested

   ////////////////////////////////////////////////////////////////////////////////////////
   // if there are popups and stuff open, back-select on device should close those first //
   ////////////////////////////////////////////////////////////////////////////////////////
   val navigateBack: () -> Unit = {
      if(getDrawerActive(topLevelAppState, navDrawerWidth))
      {
         // An open or opening drawer takes the back press first, so the navigator's stack is left
         // untouched.
         topLevelAppState.closeNavDrawer()
      }
      else
      {
         // Reached only when the drawer is fully inactive by getDrawerActive's rules.
         qViewModel.qNavigator.popStack()
      }
   };

   // Reruns whenever authentication, a pending logout or the derived enabled flag changes. Each of
   // the three checks below acts on its own, so a logout can trigger all of them in one run.
   LaunchedEffect(qViewModel.isAuthenticated, qViewModel.isLogoutRequested, businessNavigationEnabled)
   {
      // Closes the drawer so that it cannot be used while business navigation is off.
      if(!businessNavigationEnabled)
      {
         topLevelAppState.closeNavDrawer()
      }

      // After a sign-out or during a pending logout, any record-work block and blocked-navigation
      // message left on the navigator are cleared.
      if(!qViewModel.isAuthenticated || qViewModel.isLogoutRequested)
      {
         qViewModel.qNavigator.setRecordWorkBlock(null)
         qViewModel.qNavigator.setBlockedNavigationMessage(null)
      }

      if(qViewModel.isLogoutRequested)
      {
         // Hides any settings or diagnostics dialog that was left open when logout began.
         showSettingsDialog.value = false
         showDiagnosticsDialog.value = false
      }
   }

   ///////////////////////////////////////////
   // main frame for the app, after splash //
   //////////////////////////////////////////
   AnimatedVisibility(
      visible = splashState.value == SplashState.DONE,
      enter = fadeIn(animationSpec = tween(durationMillis = splashFadeOutMillis.intValue)),
      exit = ExitTransition.None,
   ) {
      // The drawer's open and closed state comes from topLevelAppState. Its content reports its
      // width through navDrawerWidth.
      ModalNavigationDrawer(
         drawerContent = {
            QMobileAppMainDrawerContent(navDrawerWidth, title, businessNavigationEnabled, qViewModel, topLevelAppState, showSettingsDialog, openDiagnostics,showDiagnosticsDialog)
         },
         drawerState = topLevelAppState.navDrawerState,
         content = {
            NavigateBackContent(navigateBack, topLevelAppState, qViewModel, title, showNetworkDialog, showAccountMenu, processInputAllowed, businessNavigationEnabled, navDrawerWidth, showSettingsDialog, showDiagnosticsDialog, drawerActive = { getDrawerActive(topLevelAppState, navDrawerWidth) })()
         })

      ////////////////////////////////////////////////////////////////
      // back-button behavior - capture back-select from the phone //
      ////////////////////////////////////////////////////////////////
      BackHandler(enabled = getDrawerActive(topLevelAppState, navDrawerWidth), navigateBack)

      ////////////////////////////////////////////////
      // stuff that happens to be a pop-up dialogs //
      //////////////////////////////////////////////
      if(showSettingsDialog.value)
      {
         MenuDialog(qViewModel, title, showSettingsDialog)
      }

      if(showDiagnosticsDialog.value)
      {
         @SuppressLint("LocalContextGetResourceValueCall") val appName = LocalContext.current.getString(R.string.app_name)
         // The app's label is shown only when the instance has an app of this name.
         val qInstanceName = qViewModel.qInstance?.let { instance -> instance.getAppByName(appName)?.label?.let { "$it / ${instance.name}" } ?: instance.name } ?: "(Unknown instance)"
         // Shown and copied as is; unlike the other values, it has no fallback here.
         val baseUrl = qViewModel.environment.baseUrl
         // Each entry becomes key:value, joined by commas. For example, {a=1, b=2} gives "a:1,
         // b:2". With no instance the value is an empty string.
         val env = qViewModel.qInstance?.environmentValues?.map { "${it.key}:${it.value}" }?.joinToString(", ") ?: ""
         val clipboardManager = LocalClipboardManager.current
         // The same action serves outside-dismissal and the end of the copy handler, so both paths
         // close the dialog the same way.
         val closeDiagnostics = CloseDiagnosticsAction(showDiagnosticsDialog)

         AlertDialog(
            onDismissRequest = closeDiagnostics,
            confirmButton = { Row { QButtonOutlined("Copy to Clipboard", {
               // Copies the same three values the dialog shows, one per line.
               clipboardManager.setText(AnnotatedString("Instance: $qInstanceName\nBase URL: $baseUrl\nEnvironment values: $env"))
               closeDiagnostics()
            }) } },
            title = { Text("Diagnostics") },
            text = {
               Column(Modifier) {
                  Row { Text("Instance:   ", style = TypeCaption); Text(qInstanceName, style = TypeCaption) }
                  Row { Text("Base URL: ", style = TypeCaption); Text(baseUrl, style = TypeCaption) }
                  Row { Text("Environment values: ", style = TypeCaption); Text(env, style = TypeCaption) }
               }
            }
         )
      }

      // Composed on every pass of the main frame with no guard here, unlike the dialogs above.
      LeaveProcessDialog(qViewModel)

      // Read on each composition, so the dialog appears as soon as the navigator holds a message.
      val blockedNavigationMessage = qViewModel.qNavigator.blockedNavigationMessage
      // Shown only while a message is set. Clearing it to null is the only way this dialog closes.
      if(blockedNavigationMessage != null)
      {
         AlertDialog(
            onDismissRequest = { qViewModel.qNavigator.setBlockedNavigationMessage(null) },
            confirmButton = {
               Row {
                  QButtonOutlined("Dismiss", { qViewModel.qNavigator.setBlockedNavigationMessage(null) })
               }
            },
            title = { Text("Process in progress") },
            text = {
               Column {
                  // The navigator's message comes first, followed by a fixed hint about finishing
                  // the process.
                  Text(blockedNavigationMessage, style = TypeBodySmall)
                  Spacer(Modifier.height(12.dp))
                  Text("Finish or confirm the active process before browsing to other records.", style = TypeCaption)
               }
            }
         )
      }
   }
}

/***************************************************************************
 ** version of navDrawerState.isOpen - which keeps true a little longer than that delivers...
 ***************************************************************************/
@OptIn(ExperimentalMaterial3Api::class)
private fun getDrawerActive(topLevelAppState: TopLevelAppState, navDrawerWidth: MutableIntState): Boolean
{
   // Reports the drawer as active from the moment it is requested until it is fully off-screen,
   // which covers times when isOpen alone would be false.
   val navDrawerState = topLevelAppState.navDrawerState;

   // Since && binds tighter than ||, the width check only gates the offset test. With width 300,
   // an offset of -120 is greater than -300, so a partly visible drawer counts as active; at -300
   // it does not.
   val drawerActive = topLevelAppState.drawerRequested
      || navDrawerState.isOpen
      || navDrawerState.targetValue == DrawerValue.Open
      || navDrawerState.isAnimationRunning
      || navDrawerWidth.intValue > 0 && navDrawerState.currentOffset > -navDrawerWidth.intValue
   // The BackHandler is enabled, and navigateBack chooses the drawer, only while this is true.
   return drawerActive
}

/***************************************************************************
 ** text styles of the app-wide dialogs
 ***************************************************************************/
private val TypeCaption = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
/**
 * Used for the blocked-navigation message, one step larger than the captions.
 */
private val TypeBodySmall = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)

/***************************************************************************
 ** an outlined button with a text label
 ***************************************************************************/
@Composable
private fun QButtonOutlined(label: String, onClick: () -> Unit)
{
   // Used for the Copy to Clipboard and Dismiss actions in the dialogs above.
   OutlinedButton(onClick = onClick) { Text(label) }
}
