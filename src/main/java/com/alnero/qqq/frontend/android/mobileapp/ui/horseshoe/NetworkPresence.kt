package com.alnero.qqq.frontend.android.mobileapp.ui.horseshoe

/*******************************************************************************
 ** Tracks connectivity by the set of currently-available network handles.
 *******************************************************************************/
class NetworkPresence
{
   // A set, so a handle reported twice counts once, and losing one of two networks still reports
   // connected.
   private val handles = mutableSetOf<Long>()

   /*******************************************************************************
    ** Records [networkHandle] as available. Returns whether any network is now
    ** available, and so the state to act on.
    *******************************************************************************/
   fun onAvailable(networkHandle: Long): Boolean
   {
      handles.add(networkHandle)
      // Always true, since the handle was just added.
      return handles.isNotEmpty()
   }

   /*******************************************************************************
    ** Records [networkHandle] as gone. Returns whether any network is still
    ** available, and so the state to act on.
    *******************************************************************************/
   fun onLost(networkHandle: Long): Boolean
   {
      // Removing an unrecorded handle changes nothing; the result reflects the remaining handles.
      handles.remove(networkHandle)
      return handles.isNotEmpty()
   }
}
