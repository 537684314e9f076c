package com.alnero.qqq.frontend.android.mobileapp.ui.processes

/*******************************************************************************
 ** SCANNER format is for screens that are taking barcode scans as the input.
 **   It doesn't double-up submit & back buttons.  And we also don't add any
 **   padding around the screen.
 ** Also, it'll play audio on loading & submitting
 *******************************************************************************/
class ScannerFormat : FrontendStepFormat()
{

   /*******************************************************************************
    ** the step label is not displayed.
    *******************************************************************************/
   override fun isStepLabelDisplayed(): Boolean
   {
      return (false);
   }



   /*******************************************************************************
    ** the standard footer buttons are not displayed.
    *******************************************************************************/
   override fun areStandardFooterButtonsDisplayed(): Boolean
   {
      // Hiding these is what keeps submit and back from appearing twice on a scanner screen.
      return (false);
   }



   /*******************************************************************************
    ** no padding is added around the screen.
    *******************************************************************************/
   override fun doesScreenGetPadding(): Boolean
   {
      return (false);
   }



   /*******************************************************************************
    ** play a sound while loading.
    *******************************************************************************/
   override fun playOnLoadingSound(): Boolean
   {
      // ProcessStepLoading checks this flag to start its tick loop. The loop plays one LOADING
      // tone and waits a second, repeating while the view model is waiting on the backend.
      return true;
   }



   /*******************************************************************************
    ** play a sound on submit.
    *******************************************************************************/
   override fun playOnSubmitSound(): Boolean
   {
      return true;
   }
}
