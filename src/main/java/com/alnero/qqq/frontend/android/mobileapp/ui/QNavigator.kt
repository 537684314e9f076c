package com.alnero.qqq.frontend.android.mobileapp.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import com.alnero.qqq.frontend.android.core.model.metadata.QAppNodeType
import com.alnero.qqq.frontend.android.core.model.metadata.QAppTreeNode
import com.alnero.qqq.frontend.android.mobileapp.ui.authentication.OAuth2LogoutBinding
import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.AppRoute
import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.HomeRoute
import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.ProcessRoute
import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.RecordRoute
import com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe.TableRoute
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * Navigation for the signed-in app: keeps its own stack of screens (their routes and titles) in
 * step with the NavHost's controller, and guards every move away from a process still running or
 * from unfinished record work behind a leave request the user confirms.
 */
class QNavigator(private val qViewModel: QViewModel)
{
   /**
    * A pending request to leave, shown by the leave dialog until confirmed or dismissed.
    */
   class LeaveRequest(val title: String, val confirmLabel: String, val dropAllHistoryBehind: Boolean, val onLeave: () -> Unit)

   private class Entry(val route: Any, val title: String, val appName: String?)

   /**
    * The controller of the NavHost showing the app (the host assigns it through the view model).
    */
   var navController: NavHostController? = null

   private val stack = mutableStateListOf<Entry>()

   val atHome: Boolean
      get() = stack.isEmpty()

   val titleStack: List<String>
      get() = stack.map { it.title }

   /** The app the current screen belongs to, if any. */
   val currentAppName: String?
      get() = stack.lastOrNull()?.appName

   /** Grows by one on every change of screen. */
   var navigationRevision by mutableLongStateOf(0L)
      private set

   var leaveRequest by mutableStateOf<LeaveRequest?>(null)
      private set

   private var blockedMessage by mutableStateOf<String?>(null)

   /** Why the last navigation was refused, shown until dismissed. */
   val blockedNavigationMessage: String?
      get() = blockedMessage

   private var recordWorkBlockReason by mutableStateOf<String?>(null)

   fun setBlockedNavigationMessage(message: String?)
   {
      blockedMessage = message
   }

   /** Unfinished work on a record screen (a pending photo): while set, navigation away is refused with this message. */
   fun setRecordWorkBlock(reason: String?)
   {
      recordWorkBlockReason = reason
   }

   fun navigateTo(node: QAppTreeNode)
   {
      val app = currentAppName
      val entry = when(node.type)
      {
         QAppNodeType.APP -> Entry(AppRoute(node.name), node.label, node.name)
         QAppNodeType.TABLE -> Entry(TableRoute(node.name, app), node.label, app)
         QAppNodeType.PROCESS -> Entry(ProcessRoute(node.name, app), node.label, app)
         else ->
         {
            blockedMessage = "${node.label} cannot be opened in this app."
            return
         }
      }
      leaveCurrent { push(entry) }
   }

   fun navigateToRecord(tableName: String, recordId: String, hasParent: Boolean = false)
   {
      val app = currentAppName
      leaveCurrent { push(Entry(RecordRoute(tableName, recordId, app, hasParent), "Record $recordId", app)) }
   }

   fun popStack()
   {
      if(stack.isEmpty()) return
      leaveCurrent { pop() }
   }

   fun goHome()
   {
      if(stack.isEmpty()) return
      leaveCurrent { dropAll() }
   }

   fun requestLeave(title: String, confirmButtonLabel: String = "Leave", dropAllHistoryBehind: Boolean = false, onLeave: () -> Unit)
   {
      leaveRequest = LeaveRequest(title, confirmButtonLabel, dropAllHistoryBehind, onLeave)
   }

   /**
    * Leaves as requested. A process still running is cancelled first; if the server does not
    * confirm the cancellation, the request stays open (the dialog then offers to leave anyway).
    */
   fun confirmLeave()
   {
      val request = leaveRequest ?: return
      val process = qViewModel.activeProcessViewModel
      if(process != null && (process.navigationBlockReason() != null || process.cancelling)) return
      if(process == null || process.noMoreSteps || process.processUUID == null)
      {
         finishLeave(request)
         return
      }
      qViewModel.viewModelScope.launch {
         if(process.cancelOnServer() && leaveRequest === request)
         {
            finishLeave(request)
         }
      }
   }

   /** Leaves without the server's confirmation that the process was cancelled. */
   fun leaveAnyway()
   {
      val request = leaveRequest ?: return
      val process = qViewModel.activeProcessViewModel
      if(process != null && (process.navigationBlockReason() != null || process.cancelling)) return
      finishLeave(request)
   }

   fun dismissLeave()
   {
      leaveRequest = null
   }

   /**
    * Sign-out goes through the same confirmation as leaving (it ends a running process); with a
    * binding, the company (provider) session is signed out too.
    */
   fun requestSignOut(binding: OAuth2LogoutBinding?)
   {
      requestLeave(
         if(binding == null) "Sign out?" else "Sign out of company?",
         confirmButtonLabel = if(binding == null) "Sign out" else "Sign out of company",
         dropAllHistoryBehind = true,
      ) {
         qViewModel.requestLogout(binding)
      }
   }

   /** The process screen is over (finished or cancelled): go back from it. */
   internal fun processEnded()
   {
      val index = stack.indexOfLast { it.route is ProcessRoute }
      if(index < 0)
      {
         qViewModel.closeProcess()
         return
      }
      while(stack.size > index) pop()
   }

   /** Back to home with nothing pending, as after a sign-out. */
   internal fun reset()
   {
      leaveRequest = null
      blockedMessage = null
      recordWorkBlockReason = null
      if(stack.isNotEmpty())
      {
         runCatching { dropAll() }.onFailure { stack.clear(); navigationRevision++ }
      }
   }

   private fun leaveCurrent(then: () -> Unit)
   {
      recordWorkBlockReason?.let {
         blockedMessage = it
         return
      }
      val process = qViewModel.activeProcessViewModel
      if(process != null && stack.lastOrNull()?.route is ProcessRoute)
      {
         process.clientWorkBlockReason?.let {
            blockedMessage = it
            return
         }
         if(!process.noMoreSteps)
         {
            requestLeave("Leave this process?", confirmButtonLabel = "Leave", onLeave = then)
            return
         }
      }
      then()
   }

   private fun finishLeave(request: LeaveRequest)
   {
      leaveRequest = null
      if(request.dropAllHistoryBehind)
      {
         dropAll()
      }
      else if(qViewModel.activeProcessViewModel != null && stack.lastOrNull()?.route !is ProcessRoute)
      {
         // a leave confirmed from outside the process screen still ends the process
         qViewModel.closeProcess()
      }
      request.onLeave()
   }

   private fun push(entry: Entry)
   {
      stack.add(entry)
      navigationRevision++
      navController?.navigate(entry.route)
   }

   private fun pop()
   {
      val entry = stack.removeAt(stack.lastIndex)
      navigationRevision++
      if(entry.route is ProcessRoute) qViewModel.closeProcess()
      navController?.popBackStack()
   }

   private fun dropAll()
   {
      val hadProcess = stack.any { it.route is ProcessRoute }
      stack.clear()
      navigationRevision++
      if(hadProcess || qViewModel.activeProcessViewModel != null) qViewModel.closeProcess()
      navController?.popBackStack(HomeRoute, inclusive = false)
   }
}
