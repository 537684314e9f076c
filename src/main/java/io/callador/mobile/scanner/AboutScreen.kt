/*
 * Shows an About dialog listing the open-source libraries the app ships. AboutButton sets a saved
 * visibility flag that opens a full-screen dialog hosting AboutContent, whose Close button clears
 * the same flag. AboutContent parses the bundled licence JSON once through aboutLibraries, which
 * turns each entry into an AboutLibrary and sorts them by name. Each library with a website gets
 * an AboutWebsiteLink that opens the URL and shows an error line if no app can handle it.
 */
package io.callador.mobile.scanner

import android.content.ActivityNotFoundException
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.json.JSONObject

@Composable
fun AboutButton() {
    // rememberSaveable keeps the dialog open across configuration changes such as rotation.
    var visible by rememberSaveable { mutableStateOf(false) }

    TextButton(onClick = { visible = true }) {
        Text("About QRun")
    }

    if (visible) {
        // Turning off the platform default width lets the Surface below fill the whole screen.
        Dialog(
            onDismissRequest = { visible = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            Surface(modifier = Modifier.fillMaxSize()) {
                AboutContent(onClose = { visible = false })
            }
        }
    }
}

@Composable
private fun AboutWebsiteLink(label: String, url: String) {
    val uriHandler = LocalUriHandler.current
    var unavailable by rememberSaveable { mutableStateOf(false) }

    // Clearing the flag first means a successful retry hides an earlier error.
    TextButton(onClick = {
        unavailable = false
        try {
            uriHandler.openUri(url)
        } catch (e: ActivityNotFoundException) {
            // No installed app can handle the link
            unavailable = true
        } catch (e: IllegalArgumentException) {
            unavailable = true
        }
    }) {
        Text(label)
    }
    Text(url, style = MaterialTheme.typography.bodySmall)
    if (unavailable) {
        Text(
            "No browser is available to open this link.",
            color = MaterialTheme.colorScheme.error
        )
    }
}

/** One open-source library the app ships, as listed in res/raw/aboutlibraries. */
internal data class AboutLibrary(val name: String, val version: String, val licenses: List<String>, val website: String?)

/** Reads the licence list the app ships as plain data (res/raw/aboutlibraries.json). */
internal fun aboutLibraries(context: Context): List<AboutLibrary> {
    /**
     * The whole resource is read into memory, and a missing libraries array makes getJSONArray
     * throw.
     */
    val json = JSONObject(context.resources.openRawResource(R.raw.aboutlibraries).bufferedReader().use { it.readText() })
    val licenses = json.optJSONObject("licenses")
    val libraries = json.getJSONArray("libraries")
    return (0 until libraries.length()).map { index ->
        val library = libraries.getJSONObject(index)
        // Each licence id is replaced by its name from the top-level licenses object, or kept as
        // it is when either is missing, and an entry with no licences array gets an empty list.
        val ids = library.optJSONArray("licenses")
        // The optString default is evaluated before the call, so every entry needs a uniqueId even
        // when it has a name, and a blank website becomes null so no link is shown.
        AboutLibrary(
            library.optString("name", library.getString("uniqueId")),
            library.optString("artifactVersion", ""),
            (0 until (ids?.length() ?: 0)).map { ids!!.getString(it).let { id -> licenses?.optJSONObject(id)?.optString("name", id) ?: id } },
            library.optString("website", "").ifBlank { null },
        )
    }.sortedBy { it.name.lowercase() }
}

@Composable
fun AboutContent(onClose: () -> Unit) {
    val context = LocalContext.current
    // Keyed on context, so the JSON is parsed once per context rather than on every recomposition.
    val libraries = remember(context) { aboutLibraries(context) }
    LazyColumn(
        Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            TextButton(onClick = onClose) { Text("Close") }
            Text("QRun ${BuildConfig.VERSION_NAME}", style = MaterialTheme.typography.headlineSmall)
            Text("Open-source licences", style = MaterialTheme.typography.titleMedium)
        }
        // Trimming drops the trailing space when the version is empty, so "Foo " is shown as
        // "Foo".
        items(libraries) { library ->
            Text("${library.name} ${library.version}".trim(), style = MaterialTheme.typography.titleSmall)
            Text(library.licenses.joinToString(), style = MaterialTheme.typography.bodySmall)
            library.website?.let { AboutWebsiteLink("Website", it) }
        }
    }
}
