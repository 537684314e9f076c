package io.callador.mobile.scanner

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * The screen orientation this app asks for. The names are the values of the managed
 * "qqq_orientation" restriction (res/values/arrays.xml), matched exactly.
 */
enum class OrientationPolicy(private val requested: Int, val label: String) {
    AUTO(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, "Follow the device"),
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "Portrait"),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, "Landscape");

    /** Asks the activity for this orientation, without storing it. */
    fun apply(activity: Activity) {
        activity.requestedOrientation = requested
    }

    /** The person's or the administrator's choice: stored, so [read] returns it, then applied. */
    fun select(activity: Activity) {
        activity.getSharedPreferences("host", Context.MODE_PRIVATE).edit().putString(PREFERENCE, name).apply()
        apply(activity)
    }

    companion object {
        private const val PREFERENCE = "orientation"

        /** The stored choice; AUTO when none is stored or the stored name is unknown. */
        fun read(context: Context): OrientationPolicy {
            val stored = context.getSharedPreferences("host", Context.MODE_PRIVATE).getString(PREFERENCE, null)
            return entries.firstOrNull { it.name == stored } ?: AUTO
        }
    }
}

/** The orientation choice in the device settings panel. */
@Composable
fun OrientationSetting(activity: Activity) {
    var selected by remember(activity) { mutableStateOf(OrientationPolicy.read(activity)) }
    Text("Screen orientation", style = MaterialTheme.typography.titleSmall)
    OrientationPolicy.entries.forEach { policy ->
        Row(
            Modifier.selectable(selected = policy == selected, onClick = { policy.select(activity); selected = policy }),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RadioButton(selected = policy == selected, onClick = null)
            Text(policy.label)
        }
    }
}
