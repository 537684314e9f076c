package com.alnero.qqq.frontend.android.mobileapp.ui.processes

/*******************************************************************************
 ** How a process step screen is laid out, chosen by the step's format name.
 **   The defaults here are the standard screen: the step label, the standard
 **   footer buttons, padding, and no sounds.
 *******************************************************************************/
open class FrontendStepFormat
{
   open fun isStepLabelDisplayed(): Boolean
   {
      return (true);
   }



   open fun areStandardFooterButtonsDisplayed(): Boolean
   {
      return (true);
   }



   open fun doesScreenGetPadding(): Boolean
   {
      return (true);
   }



   open fun playOnLoadingSound(): Boolean
   {
      return (false);
   }



   open fun playOnSubmitSound(): Boolean
   {
      return (false);
   }



   companion object
   {
      /*******************************************************************************
       ** SCANNER (any case) gives the scanner format; anything else, or no format,
       ** gives the default one.
       *******************************************************************************/
      fun of(format: String?): FrontendStepFormat
      {
         return when(format?.uppercase())
         {
            "SCANNER" -> ScannerFormat()
            else -> DefaultFormat()
         }
      }
   }
}
