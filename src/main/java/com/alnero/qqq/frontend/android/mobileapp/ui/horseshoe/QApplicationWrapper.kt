package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute

import com.alnero.qqq.frontend.android.core.model.metadata.QInstance
import com.alnero.qqq.frontend.android.mobileapp.ui.LocalNavigationBackAction
import com.alnero.qqq.frontend.android.mobileapp.ui.QNavigator
import com.alnero.qqq.frontend.android.mobileapp.ui.apps.QAppHome
import com.alnero.qqq.frontend.android.mobileapp.ui.common.FullSizedAllCenteredColumn
import com.alnero.qqq.frontend.android.mobileapp.ui.processes.QProcessHome
import com.alnero.qqq.frontend.android.mobileapp.ui.records.RecordScreen
import com.alnero.qqq.frontend.android.mobileapp.ui.records.TableScreen
import com.alnero.qqq.frontend.android.mobileapp.ui.utils.LoadStateView
import com.alnero.qqq.frontend.android.mobileapp.ui.utils.Reloader
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.LoadState
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel

/*******************************************************************************
 ** The top-level Composable for a QQQ application.  Loads the qInstance, then
 ** hosts the navigation between home, apps, processes, tables and records.
 *******************************************************************************/
@Composable
fun QApplicationWrapper(qViewModel: QViewModel, modifier: Modifier = Modifier, navigator: QNavigator? = null)
{
   val qInstanceLoadState = qViewModel.qInstanceLoadState

   // use the navigator's controller when present; otherwise create an internal one and hand it to
   // the navigator, whose moves drive this NavHost
   val internalNavController = rememberNavController()
   val navController = navigator?.navController ?: internalNavController.also { navigator?.navController = it }

   // The retry only re-triggers loadQInstance; the new qInstanceLoadState drives what this view
   // shows.
   LoadStateView(
      listOf(qInstanceLoadState),
      modifier,
      reloader = Reloader(
         actionLabel = "Retry loading apps",
         tryAgain = {
            qViewModel.loadQInstance()
         }),
      loadingLabel = "Loading apps for environment: ${qViewModel.environment.label}"
   ) {
      ////////////////////////////
      // qInstance load success //
      ////////////////////////////
      val qInstance = (qInstanceLoadState as LoadState.Success<QInstance>).value
      
      Column()
      {
         NavHost(
            navController = navController,
            startDestination = HomeRoute,
            modifier = modifier
         )
         {
            //////////
            // home //
            //////////
            composable<HomeRoute> {
               QAppHome(
                  qInstance,
                  modifier,
                  qNavigator = navigator
               )
            }

            //////////////
            // app home //
            //////////////
            composable<AppRoute> { backStackEntry ->
               val appRoute = backStackEntry.toRoute<AppRoute>()
               // A null apps map and an unknown name both go to NotFound rather than throwing.
               val appContext = qInstance.apps?.get(appRoute.name)
               if(appContext != null)
               {
                  QAppHome(qInstance, modifier, appContext, navigator)
               }
               else
               {
                  NotFound(navigator, "App not found (name=${appRoute.name})")
               }
            }

            ////////////////
            // process    //
            ////////////////
            composable<ProcessRoute> { backStackEntry ->
               val processRoute = backStackEntry.toRoute<ProcessRoute>()
               // The process is looked up only to choose between QProcessHome and NotFound;
               // QProcessHome gets the route's process name.
               val process = qInstance.processes?.get(processRoute.name)
               if(process != null)
               {
                  QProcessHome(qViewModel, qInstance, modifier, processRoute.name)
               }
               else
               {
                  NotFound(navigator, "Process not found (name=${processRoute.name})")
               }
            }

            ////////////////
            // table      //
            ////////////////
            composable<TableRoute> { backStackEntry ->
               val tableRoute = backStackEntry.toRoute<TableRoute>()
               TableScreen(qViewModel, tableRoute.name)
            }

            ////////////////
            // record     //
            ////////////////
            composable<RecordRoute> { backStackEntry ->
               val recordRoute = backStackEntry.toRoute<RecordRoute>()
               RecordScreen(qViewModel, recordRoute.tableName, recordRoute.recordId, recordRoute.hasParent)
            }
         }

         /////////////////////////////////////////////////////////////////////////////////
         // route the system Back press to the host's back action, else to the navigator //
         /////////////////////////////////////////////////////////////////////////////////
         val hostBackAction = LocalNavigationBackAction.current

         // Registered after the NavHost, so it comes before the NavHost's own back handling and the
         // navigator keeps its stack. Back is intercepted only when a navigator exists and is off the
         // home screen. At home, or with no navigator, the press falls through to the default system
         // handling.
         BackHandler(enabled = navigator != null && !navigator.atHome)
         {
            // A host-supplied back action takes precedence, so an embedding host can own its own stack
            // instead of the internal pop.
            if(hostBackAction != null)
            {
               hostBackAction()
            }
            else
            {
               // The enabled check already requires a non-null navigator, but the smart cast does not
               // carry into this lambda, hence the safe call.
               navigator?.popStack()
            }
         }
      }
   }
}

/**
 * Shows a message plus a button that returns home; with a null navigator the button does nothing.
 */
@Composable
private fun NotFound(navigator: QNavigator?, message: String)
{
   FullSizedAllCenteredColumn {
      Text(message, modifier = Modifier.padding(bottom = 16.dp))
      Button(onClick = {
         navigator?.goHome()
      }) { Text("Go to Home") }
   }
}
