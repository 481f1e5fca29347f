// A plain stand-in for the backend API, kept in stubs/ and written for this project. It serves the
// endpoints APIService calls, on 127.0.0.1 with an ephemeral port, from in-memory state that tests
// and the example set up. Hand baseUrl to HarborSDK.setBaseURL.
package com.dalravia.standin.backend

import com.dalravia.sdk.Helpers.ByteArray
import com.dalravia.sdk.Helpers.randomCryptoBytes
import com.dalravia.sdk.Helpers.toHexString
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * In-memory backend on a local HTTP server (the JDK's com.sun.net.httpserver).
 *
 * Routes under [BASE_PATH]: POST login/access-token, GET services/, POST towers/{id}/session-token,
 * GET towers/{id}/configuration, GET towers/{id}/commands, POST towers/{id}/events,
 * POST towers/{id}/reset-events. Everything but login needs "Authorization: Bearer <token>" with a
 * token issued by login or registered with [acceptToken]; otherwise 401 {"detail": "..."}.
 * Errors use the two shapes ErrorUtils reads: {"detail": "text"} and, for missing or malformed
 * request fields (422), {"detail": [{"loc": [...], "msg": "...", "type": "..."}]}.
 * Unknown tower ids give 404 {"detail": "Tower not found"}.
 *
 * Usage: `StandInBackend().start().use { backend -> HarborSDK.setBaseURL(backend.baseUrl) ... }`
 */
class StandInBackend : AutoCloseable {

    companion object {
        const val BASE_PATH = "/sdk/v1/"
        const val TOWER_UART_SERVICE_UUID = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E"
    }

    /** One entry of GET services/. */
    class Service(val name: String, val uuid: String)

    /** One SyncEventsData entry as POST towers/{id}/events received it; payload and payloadAuth were hex on the wire. */
    class ReceivedEvents(val syncEventStart: Int, val syncEventCount: Int, val payloadHex: String, val payloadAuthHex: String) {
        val payload: ByteArray get() = ByteArray(payloadHex)
        val payloadAuth: ByteArray get() = ByteArray(payloadAuthHex)
    }

    /** A pending batch served by GET towers/{id}/commands; payload and payloadAuth are sealed by TowerKeys.sealCommands. */
    class PendingCommands(val towerIdHex: String, val syncCommandStart: Int, val syncCommandCount: Int,
                          val payload: ByteArray, val payloadAuth: ByteArray)

    private class TowerState(val idHex: String) {
        var configuration: List<ByteArray> = emptyList()
        val pending = mutableListOf<PendingCommands>()
        var nextCommandIndex = 0
        val events = mutableListOf<List<ReceivedEvents>>()
    }

    private val lock = Any()
    private val users = mutableMapOf<String, String>()           // email -> password
    private val tokens = mutableMapOf<String, String>()          // token -> user it was issued to
    private val towers = mutableMapOf<String, TowerState>()      // upper-case hex id -> state
    private val services: List<Service> = listOf(Service("Tower UART", TOWER_UART_SERVICE_UUID))

    private val gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** "http://127.0.0.1:PORT/sdk/v1/" once started. */
    val baseUrl: String
        get() {
            val s = server ?: throw IllegalStateException("StandInBackend is not started")
            return "http://127.0.0.1:${s.address.port}$BASE_PATH"
        }

    /** Binds 127.0.0.1 on an ephemeral port and starts serving; returns this. */
    fun start(): StandInBackend {
        synchronized(lock) {
            check(server == null) { "StandInBackend already started" }
            val loopback = InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))
            val s = HttpServer.create(InetSocketAddress(loopback, 0), 0)
            val pool = Executors.newCachedThreadPool { r -> Thread(r, "standin-backend").apply { isDaemon = true } }
            s.executor = pool
            s.createContext("/") { exchange -> handle(exchange) }
            s.start()
            server = s
            executor = pool
        }
        return this
    }

    /** Stops serving at once; state set up by the caller stays readable. */
    fun stop() {
        synchronized(lock) {
            server?.stop(0)
            executor?.shutdownNow()
            server = null
            executor = null
        }
    }

    override fun close() = stop()

    /** Adds (or replaces) a user that login/access-token accepts. */
    fun addUser(email: String, password: String) {
        synchronized(lock) { users[email] = password }
    }

    /** Makes a bearer token valid without a login, as after HarborSDK.setAccessToken(token). */
    fun acceptToken(token: String) {
        synchronized(lock) { tokens[token] = "accepted-token" }
    }

    /** Registers a tower (hex id, any case); its configuration starts empty, with no pending commands. */
    fun addTower(towerIdHex: String) {
        val id = TowerKeys.normalizeTowerId(towerIdHex)
        synchronized(lock) { towers.getOrPut(id) { TowerState(id) } }
    }

    /** Sets the commands GET towers/{id}/configuration returns; each is a CBOR map's encoding, sent as hex. */
    fun setConfiguration(towerIdHex: String, commands: List<ByteArray>) {
        synchronized(lock) { tower(towerIdHex).configuration = commands.map { it.copyOf() } }
    }

    /**
     * Seals commands as one batch with TowerKeys.sealCommands and queues it for GET towers/{id}/commands.
     * syncCommandStart defaults to the tower's running command index (0 for the first batch, then
     * the previous start + count). Batches stay pending.
     */
    fun addPendingCommands(towerIdHex: String, commands: List<ByteArray>, syncCommandStart: Int? = null): PendingCommands {
        synchronized(lock) {
            val tower = tower(towerIdHex)
            val start = syncCommandStart ?: tower.nextCommandIndex
            val sealed = TowerKeys.sealCommands(tower.idHex, start, commands)
            val batch = PendingCommands(tower.idHex, start, commands.size, sealed.payload, sealed.payloadAuth)
            tower.pending += batch
            tower.nextCommandIndex = start + commands.size
            return batch
        }
    }

    /** While set, each POST towers/{id}/events waits for it to open before it is stored and answered. */
    @Volatile
    var eventsGate: CountDownLatch? = null

    /** Every batch POST towers/{id}/events received for the tower, oldest first. */
    fun receivedEvents(towerIdHex: String): List<List<ReceivedEvents>> =
        synchronized(lock) { tower(towerIdHex).events.toList() }

    private fun tower(towerIdHex: String): TowerState {
        val id = TowerKeys.normalizeTowerId(towerIdHex)
        return towers[id] ?: throw IllegalArgumentException("Unknown tower $id; call addTower first")
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private class HttpError(val status: Int, val body: JsonElement) : Exception()

    private fun simpleError(status: Int, detail: String) =
        HttpError(status, JsonObject().apply { addProperty("detail", detail) })

    /** The MultiError shape: {"detail": [{"loc": [...], "msg": ..., "type": ...}, ...]}. */
    private fun validationError(problems: List<Triple<List<String>, String, String>>) =
        HttpError(422, JsonObject().apply {
            add("detail", JsonArray().apply {
                problems.forEach { (loc, msg, type) ->
                    add(JsonObject().apply {
                        add("loc", JsonArray().apply { loc.forEach { add(it) } })
                        addProperty("msg", msg)
                        addProperty("type", type)
                    })
                }
            })
        })

    private fun handle(exchange: HttpExchange) {
        try {
            val body = exchange.requestBody.use { it.readBytes() }
            val (status, json) = try {
                200 to route(exchange, body)
            } catch (e: HttpError) {
                e.status to e.body
            } catch (e: Exception) {
                500 to JsonObject().apply { addProperty("detail", "Internal Server Error: $e") }
            }
            val bytes = gson.toJson(json).encodeToByteArray()
            exchange.responseHeaders.set("Content-Type", "application/json")
            if (status == 401) exchange.responseHeaders.set("WWW-Authenticate", "Bearer")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        } finally {
            exchange.close()
        }
    }

    private fun route(exchange: HttpExchange, body: ByteArray): JsonElement {
        val path = exchange.requestURI.path
        if (!path.startsWith(BASE_PATH)) throw simpleError(404, "Not Found")
        val parts = path.removePrefix(BASE_PATH).trimEnd('/').split('/')
        val method = exchange.requestMethod.uppercase()

        fun expect(wanted: String) {
            if (method != wanted) throw simpleError(405, "Method Not Allowed")
        }

        return when {
            parts == listOf("login", "access-token") -> { expect("POST"); login(body) }
            parts == listOf("services") -> { expect("GET"); authorize(exchange); services() }
            parts.size == 3 && parts[0] == "towers" -> {
                val action = parts[2]
                when (action) {
                    "session-token", "events", "reset-events" -> expect("POST")
                    "configuration", "commands" -> expect("GET")
                    else -> throw simpleError(404, "Not Found")
                }
                val user = authorize(exchange)
                val tower = synchronized(lock) { towers[parts[1].uppercase()] } ?: throw simpleError(404, "Tower not found")
                when (action) {
                    "session-token" -> sessionToken(tower, user, body)
                    "configuration" -> configuration(tower)
                    "commands" -> commands(tower)
                    "events" -> events(tower, body)
                    else -> resetEvents(tower)
                }
            }
            else -> throw simpleError(404, "Not Found")
        }
    }

    /** Returns the user the bearer token was issued to, or throws 401. */
    private fun authorize(exchange: HttpExchange): String {
        val header = exchange.requestHeaders.getFirst("Authorization")?.trim().orEmpty()
        if (header.isEmpty()) throw simpleError(401, "Not authenticated")
        val match = Regex("^Bearer\\s+(\\S+)$", RegexOption.IGNORE_CASE).find(header)
            ?: throw simpleError(401, "Not authenticated")
        return synchronized(lock) { tokens[match.groupValues[1]] } ?: throw simpleError(401, "Could not validate credentials")
    }

    private fun login(body: ByteArray): JsonElement {
        val form = body.decodeToString().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            val value = if ('=' in pair) pair.substringAfter('=') else ""
            URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
        }
        val missing = listOf("username", "password").filter { it !in form }
        if (missing.isNotEmpty())
            throw validationError(missing.map { Triple(listOf("body", it), "field required", "value_error.missing") })
        val username = form.getValue("username")
        val token = synchronized(lock) {
            if (users[username] == null || users[username] != form.getValue("password"))
                throw simpleError(401, "Incorrect email or password")
            Base64.getUrlEncoder().withoutPadding().encodeToString(randomCryptoBytes(32)).also { tokens[it] = username }
        }
        return JsonObject().apply {
            addProperty("access_token", token)
            addProperty("token_type", "bearer")
        }
    }

    private fun services(): JsonElement {
        return JsonArray().apply {
            services.forEach { s -> add(JsonObject().apply { addProperty("name", s.name); addProperty("uuid", s.uuid) }) }
        }
    }

    private fun parseJson(body: ByteArray): JsonElement = try {
        JsonParser.parseString(body.decodeToString())
    } catch (e: Exception) {
        throw validationError(listOf(Triple(listOf("body"), "invalid JSON: ${e.message}", "value_error.jsondecode")))
    }

    private fun sessionToken(tower: TowerState, user: String, body: ByteArray): JsonElement {
        val json = parseJson(body)
        val obj = json as? JsonObject
            ?: throw validationError(listOf(Triple(listOf("body"), "value is not a valid dict", "type_error.dict")))
        val problems = mutableListOf<Triple<List<String>, String, String>>()
        val duration = intField(obj, "duration", listOf("body"), problems)
        if (duration != null && duration <= 0)
            problems += Triple(listOf("body", "duration"), "ensure this value is greater than 0", "value_error.number.not_gt")
        val claims = when (val c = obj.get("claims")) {
            null -> { problems += Triple(listOf("body", "claims"), "field required", "value_error.missing"); null }
            !is JsonArray -> { problems += Triple(listOf("body", "claims"), "value is not a valid list", "type_error.list"); null }
            else -> c.mapIndexedNotNull { i, e ->
                if (e.isJsonPrimitive && e.asJsonPrimitive.isString) e.asString
                else { problems += Triple(listOf("body", "claims", "$i"), "str type expected", "type_error.str"); null }
            }
        }
        val version = stringField(obj, "version", listOf("body"), problems)
        if (problems.isNotEmpty() || duration == null || claims == null || version == null) throw validationError(problems)

        val seed = randomCryptoBytes(32)
        val sealed = TowerKeys.sealSessionToken(tower.idHex, seed, claims, duration.toLong(),
            clientId = user, firmwareVersion = version)
        val b64 = Base64.getEncoder()
        return JsonObject().apply {
            addProperty("payload", b64.encodeToString(sealed.payload))
            addProperty("payload_auth", b64.encodeToString(sealed.payloadAuth))
            addProperty("session_seed", b64.encodeToString(seed))
            addProperty("tower_id", tower.idHex)
        }
    }

    private fun configuration(tower: TowerState): JsonElement {
        val commands = synchronized(lock) { tower.configuration.toList() }
        return JsonObject().apply {
            addProperty("towerId", tower.idHex)
            add("commands", JsonArray().apply { commands.forEach { add(it.toHexString()) } })
        }
    }

    private fun commands(tower: TowerState): JsonElement {
        val pending = synchronized(lock) { tower.pending.toList() }
        return JsonArray().apply {
            pending.forEach { p ->
                add(JsonObject().apply {
                    addProperty("towerId", p.towerIdHex)
                    addProperty("syncCommandCount", p.syncCommandCount)
                    addProperty("syncCommandStart", p.syncCommandStart)
                    addProperty("payload", p.payload.toHexString())
                    addProperty("payloadAuth", p.payloadAuth.toHexString())
                })
            }
        }
    }

    private fun events(tower: TowerState, body: ByteArray): JsonElement {
        eventsGate?.await()
        val list = parseJson(body) as? JsonArray
            ?: throw validationError(listOf(Triple(listOf("body"), "value is not a valid list", "type_error.list")))
        val problems = mutableListOf<Triple<List<String>, String, String>>()
        val batch = list.mapIndexedNotNull { i, e ->
            val loc = listOf("body", "$i")
            val obj = e as? JsonObject
            if (obj == null) {
                problems += Triple(loc, "value is not a valid dict", "type_error.dict"); return@mapIndexedNotNull null
            }
            val start = intField(obj, "syncEventStart", loc, problems)
            val count = intField(obj, "syncEventCount", loc, problems)
            val payload = hexField(obj, "payload", loc, problems)
            val payloadAuth = hexField(obj, "payloadAuth", loc, problems)
            if (start == null || count == null || payload == null || payloadAuth == null) null
            else ReceivedEvents(start, count, payload, payloadAuth)
        }
        if (problems.isNotEmpty()) throw validationError(problems)
        synchronized(lock) { tower.events += batch }
        return JsonObject().apply { addProperty("msg", "Stored ${batch.size} event record(s) for tower ${tower.idHex}") }
    }

    private fun resetEvents(tower: TowerState): JsonElement {
        return JsonObject().apply {
            addProperty("name", "Stand-in tower ${tower.idHex}")
            addProperty("description", "Tower served by the plain stand-in backend")
            addProperty("systemId", 1)
            addProperty("towerModelId", 1)
            addProperty("locationId", 1)
            addProperty("pinCode", "000000")
            addProperty("accessModeId", 1)
            addProperty("isForTest", true)
            addProperty("id", tower.idHex)
        }
    }

    // ---- field checks for request bodies -------------------------------------------------------

    private fun intField(obj: JsonObject, name: String, loc: List<String>, problems: MutableList<Triple<List<String>, String, String>>): Int? {
        val e = obj.get(name)
        if (e == null || e.isJsonNull) { problems += Triple(loc + name, "field required", "value_error.missing"); return null }
        val n = if (e.isJsonPrimitive && e.asJsonPrimitive.isNumber) e.asBigDecimal else null
        val value = try { n?.intValueExact() } catch (ex: ArithmeticException) { null }
        if (value == null) problems += Triple(loc + name, "value is not a valid integer", "type_error.integer")
        return value
    }

    private fun stringField(obj: JsonObject, name: String, loc: List<String>, problems: MutableList<Triple<List<String>, String, String>>): String? {
        val e = obj.get(name)
        if (e == null || e.isJsonNull) { problems += Triple(loc + name, "field required", "value_error.missing"); return null }
        if (!(e.isJsonPrimitive && e.asJsonPrimitive.isString)) { problems += Triple(loc + name, "str type expected", "type_error.str"); return null }
        return e.asString
    }

    private fun hexField(obj: JsonObject, name: String, loc: List<String>, problems: MutableList<Triple<List<String>, String, String>>): String? {
        val s = stringField(obj, name, loc, problems) ?: return null
        if (s.length % 2 != 0 || !s.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }) {
            problems += Triple(loc + name, "not a hex string", "value_error.hex"); return null
        }
        return s.uppercase()
    }
}
