package com.alnero.qqq.frontend.android.mobileapp.ui.utils

/*******************************************************************************
 ** what a failed load offers the user: a button label and the retry it runs
 *******************************************************************************/
class Reloader(val actionLabel: String, val tryAgain: () -> Unit)
