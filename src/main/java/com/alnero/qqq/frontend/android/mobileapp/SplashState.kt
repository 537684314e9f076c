package com.alnero.qqq.frontend.android.mobileapp

/**
 * States for displaying the splash screen.
 */
enum class SplashState
{
   // Declaration order fixes ordinal() and compareTo, so reordering entries changes both.
   INITIAL,
   ACTIVE,
   DONE
}
