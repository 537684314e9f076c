/*
 * Shows a paged list of a record's saved image files, with a full-size preview dialog and
 * per-image loading. SavedRecordPhotos searches file rows for the target record, ten per page, and
 * renders each through PhotoImage. PhotoImage downloads bytes via RecordFilesApi and decodes a
 * downsampled bitmap. Every PhotoImage in the list and the preview shares one single-permit
 * semaphore, so only one download and decode runs at a time.
 */
package io.callador.mobile.scanner

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alnero.qqq.frontend.android.core.model.RecordSearch
import com.alnero.qqq.frontend.android.mobileapp.viewmodel.QViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonPrimitive

@Composable
internal fun SavedRecordPhotos(
    host: QViewModel,
    target: RecordPhotoTarget,
    api: RecordFilesApi,
    saved: Boolean,
) {
    // page is a row offset that moves in steps of 10; it is saved across configuration changes and
    // resets to 0 when the table, record or session changes.
    var page by rememberSaveable(target.tableName, target.recordId, host.sessionUUID) { mutableStateOf(0) }
    // refresh is only read as an effect key; bumping it reruns the same search.
    var refresh by remember { mutableStateOf(0) }
    var photos by remember { mutableStateOf(emptyList<SavedRecordPhoto>()) }
    var hasNext by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(true) }
    var failed by remember { mutableStateOf(false) }
    var preview by remember { mutableStateOf<SavedRecordPhoto?>(null) }
    val imageSlot = remember { Semaphore(1) }

    // A change to any key cancels the running search and starts a new one, so a stale page never
    // overwrites a newer one.
    LaunchedEffect(target, host.sessionUUID, page, refresh, saved) {
        loading = true; failed = false
        try {
            // One extra row tells whether a next page exists
            val records = host.qqqRepository.searchRecords(
                "record_files_file", "id",
                RecordSearch("image/", listOf("mediaType"), mapOf("tableName" to JsonPrimitive(target.tableName), "recordId" to JsonPrimitive(target.recordId))),
                page, 11,
            )
            // A null result throws here and falls into the failure branch, which clears the list.
            val mapped = requireNotNull(records) { "Photo search failed." }.map { SavedRecordPhoto.parse(it, target) }
            // With 11 rows returned, hasNext becomes true and only the first 10 are shown; with 10
            // or fewer, there is no next page.
            hasNext = mapped.size > 10
            photos = mapped.take(10)
        } catch (error: CancellationException) { throw error }
        catch (_: Exception) { failed = true; photos = emptyList() }
        finally { loading = false }
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp).testTag("record.photos")) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The count adds the offset to the rows shown: page 10 with 10 rows and more available
            // reads "20+ photos"; page 20 with 7 rows reads "27 photos".
            Text(
                when {
                    loading -> "Loading photos…"
                    failed -> "Photos unavailable"
                    else -> "${page + photos.size}${if (hasNext) "+" else ""} photos"
                },
                Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
            )
            TextButton(onClick = { refresh++ }) { Text("Refresh") }
        }
        if (failed) Text("Photos could not be loaded. Check your connection and access, then refresh.")
        if (!failed && !loading && photos.isEmpty()) Text("No photos attached. Use Actions → Add photo.")
        LazyColumn(
            Modifier.weight(1f).testTag("record.photos.list"),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Keying by id keeps each row's remembered image state tied to its file when the
            // list changes.
            items(photos, key = { it.id }) { photo ->
                Surface(Modifier.fillMaxWidth().testTag("photo.item"), shape = RoundedCornerShape(18.dp)) {
                    Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // List rows ask for a 256-pixel edge, which keeps thumbnails small.
                        PhotoImage(api, host.sessionUUID, photo, imageSlot, 256, Modifier.fillMaxWidth().height(140.dp))
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(photo.name, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                            TextButton(onClick = { preview = photo }) { OpenPhotoLabel() }
                        }
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // The offset is clamped at 0 so Previous never produces a negative offset.
            TextButton(onClick = { page = (page - 10).coerceAtLeast(0) }, enabled = !loading && page > 0) { Text("Previous") }
            // Next needs a confirmed extra row, so it stays off while loading or after a failure.
            TextButton(onClick = { page += 10 }, enabled = !loading && !failed && hasNext) { Text("Next") }
        }
    }
    // The preview asks for a 1,600-pixel edge and shares the same slot, so it waits for any list
    // image that is currently loading.
    preview?.let { photo ->
        AlertDialog(
            onDismissRequest = { preview = null },
            confirmButton = { TextButton(onClick = { preview = null }) { Text("Close") } },
            title = { Text("Photo") },
            text = { Column { Text(photo.name); PhotoImage(api, host.sessionUUID, photo, imageSlot, 1_600, Modifier.fillMaxWidth()) } },
        )
    }
}

/**
 * Loads one photo into a bitmap, showing a loading label, the image, or a Retry button that bumps
 * reloadToken to rerun the load.
 */
@Composable
internal fun PhotoImage(api: RecordFilesApi, session: String, photo: SavedRecordPhoto, slot: Semaphore, edge: Int, modifier: Modifier) {
    // The bitmap resets to null when the session, photo or requested edge changes.
    var bitmap by remember(session, photo, edge) { mutableStateOf<Bitmap?>(null) }
    var failed by remember(session, photo) { mutableStateOf(false) }
    var reloadToken by remember { mutableStateOf(0) }
    LaunchedEffect(session, photo, edge, reloadToken) {
        failed = false
        try {
            // The permit is held across both the download and the decode, which limits memory to
            // one image in flight.
            val decoded = slot.withPermit {
                val bytes = api.image(session, photo)
                // Decoding runs on the default dispatcher to keep it off the main thread.
                withContext(Dispatchers.Default) {
                    // Downsample so the longest side stays close to the requested edge
                    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    // The first pass reads only the dimensions; when the bytes are not an image,
                    // outWidth stays negative, the loop is skipped, and the second decode returns
                    // null.
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
                    var sample = 1
                    // The sample size doubles while halving again would still reach the edge: a
                    // 4000-pixel side with edge 256 stops at 8, giving about 500 pixels, since
                    // 4000/16 = 250 is below 256.
                    while (edge > 0 && maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= edge) sample *= 2
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
                }
            }
            // A null decode becomes an exception, so the user sees Retry instead of an endless
            // loading label.
            bitmap = requireNotNull(decoded) { "Not a decodable image." }
        } catch (error: CancellationException) { throw error }
        catch (_: Exception) { failed = true }
    }
    // An image is shown once it is decoded; without one, Retry is shown after a failure and the
    // loading label is shown otherwise.
    bitmap?.let { Image(it.asImageBitmap(), "Attached photo", modifier.testTag("photo.image:$edge"), contentScale = ContentScale.Fit) }
        ?: if (failed) TextButton(onClick = { reloadToken++ }, modifier = modifier) { Text("Retry") }
           else Text("Loading image…", modifier, style = MaterialTheme.typography.labelSmall)
}

/** The label of the button that opens a saved photo's preview. */
@Composable
internal fun OpenPhotoLabel() = Text("Open")
