/*
 * STAND-IN, not the QQQ backend: the mobile-scanners device routes of the stand-in server (README.md, "Server routes",
 * "Device, remote session, record files and scan routes"): device registration with an approval and a
 * revocation the run gives (approve/revoke, or the admin routes with adminKey), remote sessions whose
 * heartbeats get a screen-mirror lease while an administrator views the device (openViewer), frames
 * received and kept, the chunked record-files upload storing the file with its receipt, the
 * record_files_file rows and image bytes the saved-photo list reads, and the scan step of process
 * "scanItems", which saves each scan once (by eventId) and acknowledges it.
 */
package stubs.qqq

import java.security.MessageDigest
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
private val NONE = JsonObject(emptyMap())

class DeviceRoutes(private val backend: StubBackend) {
    /** The key the admin routes ask for in X-QQQ-Stub-Admin; set it with -Dqqq.stub.adminKey or read it here. */
    val adminKey: String = System.getProperty("qqq.stub.adminKey") ?: UUID.randomUUID().toString()

    class Device(val id: String, val secretHash: String, @Volatile var label: String) {
        @Volatile var status = "PENDING"
        @Volatile var shortName = "SCN-" + id.take(4).uppercase()
        @Volatile var displayName = ""
        @Volatile var sessionToken: String? = null
    }

    class Frame(val sequence: Long, val captureMode: String, val width: Int, val height: Int, val capturedAt: String, val jpeg: ByteArray)

    /** One signed-in app session of a device, as its heartbeats report it. */
    class MobileSession(val id: String, val deviceId: String, val appSession: String) {
        @Volatile var endedReason: String? = null
        @Volatile var lastScreen: JsonObject = NONE
        @Volatile var leaseId: String? = null
        @Volatile var leaseExpires: Instant = Instant.EPOCH
        @Volatile var nextSequence = 0L
        val frames: MutableList<Frame> = java.util.Collections.synchronizedList(mutableListOf())
    }

    /** An administrator viewing a device's screen. */
    class Viewer(val id: String, val deviceId: String) {
        @Volatile var open = true
    }

    class Upload(val id: String, val requestId: String, val appSession: String, val manifest: JsonObject) {
        val chunks = sortedMapOf<Int, ByteArray>()
        @Volatile var state = "OPEN"
        @Volatile var receipt: JsonObject? = null
    }

    class StoredFile(val row: Map<String, JsonElement>, val bytes: ByteArray)

    private val devices = ConcurrentHashMap<String, Device>()
    private val sessions = ConcurrentHashMap<String, MobileSession>()
    private val viewers = ConcurrentHashMap<String, Viewer>()
    private val uploads = ConcurrentHashMap<String, Upload>()
    private val files = java.util.Collections.synchronizedList(mutableListOf<StoredFile>())
    private val scans = ConcurrentHashMap<String, JsonObject>()
    private val ids = AtomicLong(1000)

    // ---- what the run and the tests give, as an administrator would

    fun approve(deviceId: String) = device(deviceId).run { status = "APPROVED"; sessionToken = UUID.randomUUID().toString() }
    fun revoke(deviceId: String) = device(deviceId).run { status = "REVOKED"; sessionToken = null }
    fun devices(): List<Device> = devices.values.toList()

    /** Opens an administrator's view of the device: its next heartbeat gets a screen-mirror lease. */
    fun openViewer(deviceId: String): String = UUID.randomUUID().toString().also { viewers[it] = Viewer(it, device(deviceId).id) }
    fun closeViewer(viewerId: String) { viewers[viewerId]?.open = false }
    fun sessionsOf(deviceId: String): List<MobileSession> = sessions.values.filter { it.deviceId == deviceId }
    fun scans(): List<JsonObject> = scans.values.toList()

    private fun device(deviceId: String) = devices[deviceId] ?: throw StubHttpError(404, "No device $deviceId.")

    // ---- routes

    val routes: List<Route> = listOf(
        Route("POST", "qbit/mobile-scanners/devices") { register(it) },
        Route("POST", "qbit/mobile-scanners/devices/status") { status(it) },
        Route("POST", "qbit/mobile-scanners/sessions/heartbeat") { heartbeat(it) },
        Route("POST", "qbit/mobile-scanners/sessions/frames") { frame(it) },
        // Public: a sign-out may end the app session before the remote session's end arrives.
        Route("POST", "qbit/mobile-scanners/sessions/end", public = true) { end(it) },
        Route("POST", "qbit/mobile-scanners/record-files/capabilities") { capabilities(it) },
        Route("POST", "qbit/mobile-scanners/record-files/uploads") { create(it) },
        Route("POST", "qbit/mobile-scanners/record-files/uploads/{uploadId}/chunks") { chunk(it) },
        Route("POST", "qbit/mobile-scanners/record-files/uploads/{uploadId}/finalize") { finalize(it) },
        Route("GET", "qbit/mobile-scanners/record-files/uploads/{uploadId}") { uploadStatus(upload(it)) },
        Route("POST", "qbit/mobile-scanners/record-files/uploads/{uploadId}/cancel") { cancel(it) },
        Route("GET", "qbit/mobile-scanners/record-files/files/{fileId}/content") { content(it) },
        Route("POST", "data/record_files_file/query") { fileQuery(it) },
        Route("POST", "data/record_files_file/count") { buildJsonObject { put("count", fileRows(it).size) } },
        Route("POST", "processes/scanItems/{processUUID}/step/scan") { scanStep(it) },
        Route("POST", "qbit/mobile-scanners/admin/devices/{deviceId}/approve", public = true) { admin(it) { approve(it.params.getValue("deviceId")); NONE } },
        Route("POST", "qbit/mobile-scanners/admin/devices/{deviceId}/revoke", public = true) { admin(it) { revoke(it.params.getValue("deviceId")); NONE } },
        Route("POST", "qbit/mobile-scanners/admin/devices/{deviceId}/viewers", public = true) {
            admin(it) { buildJsonObject { put("viewerId", openViewer(it.params.getValue("deviceId"))) } }
        },
        Route("GET", "qbit/mobile-scanners/admin/devices", public = true) { admin(it) { deviceList() } },
    )

    /** Puts these routes first in the server's table, so the record_files_file and scanItems routes come before the general ones. */
    fun register(table: MutableList<Route>) {
        table.addAll(0, routes)
    }

    private fun admin(call: Call, action: () -> JsonElement): JsonElement {
        if (call.headers["x-qqq-stub-admin"] != adminKey) throw StubHttpError(403, "Administrator key required.")
        return action()
    }

    private fun deviceList() = JsonArray(devices.values.map { d ->
        buildJsonObject { put("deviceId", d.id); put("label", d.label); put("status", d.status); put("shortName", d.shortName) }
    }).let { buildJsonObject { put("devices", it) } }

    /** The calling device, known by its id and secret; a device without a valid secret gets 401. */
    private fun caller(call: Call): Device {
        val device = call.headers["x-qqq-device-id"]?.let { devices[it] } ?: throw StubHttpError(401, "Unknown device.")
        val secret = call.headers["x-qqq-device-secret"] ?: throw StubHttpError(401, "Device secret required.")
        if (sha256(secret.toByteArray()) != device.secretHash) throw StubHttpError(401, "Wrong device secret.")
        return device
    }

    private fun approved(call: Call): Device = caller(call).also { if (it.status != "APPROVED") throw StubHttpError(403, "Device not approved.") }

    // ---- devices

    private fun register(call: Call): JsonElement {
        val id = call.body.text("deviceId")?.takeIf { it.isNotBlank() && it.length <= 100 } ?: throw StubHttpError(400, "deviceId required.")
        val secret = UUID.randomUUID().toString() + UUID.randomUUID().toString()
        val fresh = Device(id, sha256(secret.toByteArray()), call.body.text("deviceLabel").orEmpty().take(200))
        // The secret is handed out once: a second registration of the same id is a conflict.
        if (devices.putIfAbsent(id, fresh) != null) throw StubHttpError(409, "Device $id is already registered.")
        return buildJsonObject { put("deviceId", id); put("secret", secret); put("status", fresh.status) }
    }

    private fun status(call: Call): JsonElement {
        val device = caller(call)
        call.body.text("deviceLabel")?.let { device.label = it.take(200) }
        return buildJsonObject {
            put("status", device.status)
            put("shortName", device.shortName)
            put("displayName", device.displayName)
            device.sessionToken?.let { put("sessionToken", it) }
        }
    }

    // ---- remote sessions

    private fun sessionOf(call: Call, device: Device): MobileSession {
        val app = call.sessionUUID ?: throw StubHttpError(401, "Sign in first: no valid session.")
        return sessions.computeIfAbsent("${device.id}/$app") { MobileSession(UUID.randomUUID().toString(), device.id, app) }
    }

    private fun heartbeat(call: Call): JsonElement {
        val device = approved(call)
        val session = sessionOf(call, device)
        val now = Instant.now()
        if (session.endedReason != null) return buildJsonObject { put("status", "ENDED"); put("serverTime", now.toString()); put("sessionId", session.id) }
        session.lastScreen = call.body
        val viewing = viewers.values.any { it.open && it.deviceId == device.id }
        val available = call.body["blockedReason"] is JsonNull || call.body["blockedReason"] == null
        if (viewing && available) {
            // A lease lasts 20 s and is renewed by each heartbeat while the viewer stays.
            if (session.leaseId == null || session.leaseExpires.isBefore(now)) session.leaseId = UUID.randomUUID().toString()
            session.leaseExpires = now.plusSeconds(20)
        } else {
            session.leaseId = null
        }
        return buildJsonObject {
            put("status", "ACTIVE")
            put("serverTime", now.toString())
            put("sessionId", session.id)
            put("heartbeatIntervalMillis", 2_000)
            put("supportedCaptureModes", buildJsonArray { add(JsonPrimitive("APP_CONTENT")); add(JsonPrimitive("DEVICE_SCREEN")) })
            session.leaseId?.let { lease ->
                put("screenMirror", buildJsonObject {
                    put("leaseId", lease)
                    put("expiresAt", session.leaseExpires.toString())
                    put("frameIntervalMillis", 1_000)
                    put("maxWidth", 640)
                    put("maxHeight", 1_280)
                    put("maxBytes", 256 * 1024)
                    put("nextSequence", session.nextSequence)
                    put("captureMode", call.body.text("captureMode") ?: "APP_CONTENT")
                })
            }
        }
    }

    private fun frame(call: Call): JsonElement {
        val session = sessionOf(call, approved(call))
        val body = call.body
        val sequence = body.text("sequence")?.toLongOrNull() ?: throw StubHttpError(400, "sequence required.")
        synchronized(session) {
            if (session.endedReason != null || body.text("leaseId") != session.leaseId || session.leaseExpires.isBefore(Instant.now())) {
                throw StubHttpError(409, "No current screen-mirror lease.")
            }
            if (sequence < session.nextSequence) throw StubHttpError(409, "Sequence $sequence was already received.")
            val jpeg = Base64.getDecoder().decode(body.text("jpegBase64") ?: throw StubHttpError(400, "jpegBase64 required."))
            if (jpeg.size > 256 * 1024 || jpeg.size < 4 || jpeg[0] != 0xFF.toByte() || jpeg[1] != 0xD8.toByte()) throw StubHttpError(400, "The frame is not a JPEG within 256 KiB.")
            session.frames += Frame(sequence, body.text("captureMode") ?: "APP_CONTENT", body.text("width")?.toIntOrNull() ?: 0,
                body.text("height")?.toIntOrNull() ?: 0, body.text("capturedAt").orEmpty(), jpeg)
            session.nextSequence = sequence + 1
        }
        return buildJsonObject { put("received", sequence) }
    }

    private fun end(call: Call): JsonElement {
        val session = sessionOf(call, caller(call))
        session.endedReason = call.body.text("reason") ?: "UNKNOWN"
        session.leaseId = null
        return NONE
    }

    // ---- record files

    private fun capabilities(call: Call): JsonElement {
        approved(call)
        return buildJsonObject {
            put("maximumFileBytes", 10 * 1024 * 1024)
            put("maximumTotalBytes", 10 * 1024 * 1024)
            put("chunkBytes", 64 * 1024)
            put("maximumItems", 1)
            put("acceptedMediaTypes", buildJsonArray { listOf("image/jpeg", "image/png", "image/webp").forEach { add(JsonPrimitive(it)) } })
        }
    }

    private fun upload(call: Call): Upload {
        val upload = uploads[call.params.getValue("uploadId")] ?: throw StubHttpError(404, "No such upload.")
        if (upload.appSession != call.sessionUUID) throw StubHttpError(404, "No such upload.")
        return upload
    }

    private fun item(upload: Upload): JsonObject = (upload.manifest["items"] as JsonArray).single().jsonObject

    private fun create(call: Call): JsonElement {
        approved(call)
        val body = call.body
        val requestId = body.text("requestId") ?: throw StubHttpError(400, "requestId required.")
        // The same request again (its answer was lost) gets the same upload.
        uploads.values.firstOrNull { it.requestId == requestId && it.appSession == call.sessionUUID }?.let { return uploadStatus(it) }
        val parent = body["parent"] as? JsonObject ?: throw StubHttpError(400, "parent required.")
        if (parent.text("tableName").isNullOrBlank() || parent.text("recordId").isNullOrBlank()) throw StubHttpError(400, "parent needs tableName and recordId.")
        val items = body["items"] as? JsonArray ?: throw StubHttpError(400, "items required.")
        if (items.size != 1) throw StubHttpError(400, "One item per upload.")
        val item = items.single().jsonObject
        val size = item.text("sizeBytes")?.toLongOrNull() ?: throw StubHttpError(400, "sizeBytes required.")
        if (size !in 1..10L * 1024 * 1024) throw StubHttpError(413, "The file is too large.")
        if (item.text("declaredMediaType") !in setOf("image/jpeg", "image/png", "image/webp")) throw StubHttpError(415, "Unsupported media type.")
        if (item.text("sha256")?.matches(Regex("[0-9a-f]{64}")) != true) throw StubHttpError(400, "sha256 required.")
        val upload = Upload(UUID.randomUUID().toString(), requestId, call.sessionUUID!!, body)
        uploads[upload.id] = upload
        return uploadStatus(upload)
    }

    private fun chunk(call: Call): JsonElement {
        approved(call)
        val upload = upload(call)
        val body = call.body
        val bytes = Base64.getDecoder().decode(body.text("dataBase64") ?: throw StubHttpError(400, "dataBase64 required."))
        val index = body.text("index")?.toIntOrNull() ?: throw StubHttpError(400, "index required.")
        if (body.text("itemId") != item(upload).text("itemId")) throw StubHttpError(400, "Unknown item.")
        if (body.text("sha256") != sha256(bytes)) throw StubHttpError(422, "The chunk does not match its checksum.")
        if (bytes.size > 64 * 1024) throw StubHttpError(413, "The chunk is too large.")
        synchronized(upload) {
            if (upload.state != "OPEN") throw StubHttpError(409, "The upload is ${upload.state}.")
            upload.chunks[index] = bytes
        }
        return uploadStatus(upload)
    }

    private fun finalize(call: Call): JsonElement {
        approved(call)
        val upload = upload(call)
        if (call.body.text("requestId") != upload.requestId) throw StubHttpError(400, "requestId does not match.")
        synchronized(upload) {
            if (upload.state == "COMPLETE") return uploadStatus(upload)
            if (upload.state != "OPEN") throw StubHttpError(409, "The upload is ${upload.state}.")
            val item = item(upload)
            if (upload.chunks.keys.toList() != (0 until upload.chunks.size).toList()) throw StubHttpError(409, "Chunks are missing.")
            val bytes = upload.chunks.values.fold(ByteArray(0)) { all, part -> all + part }
            if (bytes.size.toLong() != item.text("sizeBytes")!!.toLong() || sha256(bytes) != item.text("sha256")) {
                throw StubHttpError(422, "The file does not match its size and checksum.")
            }
            val parent = upload.manifest["parent"]!!.jsonObject
            val fileId = ids.incrementAndGet().toString()
            val row = mapOf<String, JsonElement>(
                "id" to JsonPrimitive(fileId),
                "tableName" to JsonPrimitive(parent.text("tableName")),
                "recordId" to JsonPrimitive(parent.text("recordId")),
                "fileName" to JsonPrimitive(item.text("fileName")),
                "mediaType" to JsonPrimitive(item.text("declaredMediaType")),
                "sizeBytes" to JsonPrimitive(bytes.size),
                "sha256" to JsonPrimitive(sha256(bytes)),
                "lifecycle" to JsonPrimitive("AVAILABLE"),
            )
            files += StoredFile(row, bytes)
            upload.state = "COMPLETE"
            upload.chunks.clear()
            upload.receipt = buildJsonObject {
                put("uploadId", upload.id)
                put("state", "COMPLETE")
                put("collectionId", ids.incrementAndGet())
                put("completedAt", Instant.now().toString())
                put("items", buildJsonArray {
                    add(buildJsonObject {
                        put("itemId", item.text("itemId"))
                        put("position", 0)
                        put("sizeBytes", bytes.size)
                        put("sha256", sha256(bytes))
                        put("fileId", fileId)
                        put("versionId", ids.incrementAndGet())
                        put("attachmentId", ids.incrementAndGet())
                        put("lifecycleAtCommit", "AVAILABLE")
                    })
                })
            }
        }
        return uploadStatus(upload)
    }

    private fun uploadStatus(upload: Upload) = synchronized(upload) {
        buildJsonObject {
            put("uploadId", upload.id)
            put("state", upload.state)
            // Chunks are taken in order, so a resumed upload continues after the received ones.
            put("receivedChunks", generateSequence(0) { it + 1 }.takeWhile { it in upload.chunks }.count())
            upload.receipt?.let { put("receipt", it) }
        }
    }

    private fun cancel(call: Call): JsonElement {
        approved(call)
        val upload = upload(call)
        synchronized(upload) {
            if (upload.state == "OPEN") { upload.state = "CANCELLED"; upload.chunks.clear() }
        }
        return uploadStatus(upload)
    }

    private fun content(call: Call): JsonElement {
        approved(call)
        val file = synchronized(files) { files.firstOrNull { (it.row["id"] as JsonPrimitive).content == call.params.getValue("fileId") } }
            ?: throw StubHttpError(404, "No such file.")
        return buildJsonObject {
            put("mediaType", file.row["mediaType"]!!)
            put("dataBase64", Base64.getEncoder().encodeToString(file.bytes))
        }
    }

    private fun fileRows(call: Call): List<Map<String, JsonElement>> {
        val filter = call.body["filter"] as? JsonObject
        return synchronized(files) { files.map { it.row } }.filter { backend.matches(it, filter) }
    }

    private fun fileQuery(call: Call): JsonElement {
        val offset = call.body.text("offset")?.toIntOrNull() ?: 0
        val limit = (call.body.text("limit")?.toIntOrNull() ?: 25).coerceIn(0, 1000)
        return buildJsonObject {
            put("records", JsonArray(fileRows(call).drop(offset).take(limit).map { row ->
                buildJsonObject {
                    put("tableName", "record_files_file")
                    put("recordLabel", row["fileName"]!!)
                    put("values", JsonObject(row))
                    put("displayValues", JsonObject(row.mapValues { JsonPrimitive((it.value as JsonPrimitive).content) }))
                }
            }))
        }
    }

    // ---- the scan step of "scanItems"

    /**
     * Saves the scan once per eventId and acknowledges it in the step's values; the run then stays on
     * the scan step for the next scan.
     */
    private fun scanStep(call: Call): JsonElement {
        val values = call.body["values"] as? JsonObject ?: throw StubHttpError(400, "values required.")
        val barcode = values.text("barcode")?.takeIf { it.length in 1..4096 } ?: throw StubHttpError(400, "A scan needs a barcode of 1 to 4096 characters.")
        val eventId = values.text("eventId")?.takeIf { runCatching { UUID.fromString(it) }.isSuccess } ?: throw StubHttpError(400, "A scan needs its eventId.")
        val saved = scans.computeIfAbsent(eventId) {
            buildJsonObject {
                put("scanId", "SCAN-" + ids.incrementAndGet())
                put("barcode", barcode)
                put("symbology", values.text("symbology"))
                put("scanSource", values.text("scanSource"))
                put("capturedAt", values.text("capturedAt"))
                put("processUUID", call.params.getValue("processUUID"))
            }
        }
        val acknowledged = JsonObject(values + mapOf(
            "acknowledgedEventId" to JsonPrimitive(eventId),
            "scanSaved" to JsonPrimitive(true),
            "scanId" to saved["scanId"]!!,
        ))
        val answer = backend.processStep("scanItems", call.params.getValue("processUUID"), "scan", JsonObject(call.body + ("values" to acknowledged))).jsonObject
        return if (answer.containsKey("error") || answer.containsKey("jobUUID")) answer else JsonObject(answer + ("nextStep" to JsonPrimitive("scan")))
    }
}
