/*
 * Declares a step format with no members beyond those FrontendStepFormat provides.
 */
package com.alnero.qqq.frontend.android.mobileapp.ui.processes

class DefaultFormat : FrontendStepFormat()
