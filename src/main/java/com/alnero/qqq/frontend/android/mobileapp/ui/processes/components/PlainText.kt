package com.alnero.qqq.frontend.android.mobileapp.ui.processes.components

import androidx.core.text.HtmlCompat

/**
 * Converts HTML text to plain text.
 *
 * We trim so we don't show leading or trailing blank lines.
 */
fun plainText(html: String): String {
    // Legacy mode separates block elements with blank lines; trim drops the outer ones.
    return HtmlCompat
        .fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        .toString()
        .trim()
}
