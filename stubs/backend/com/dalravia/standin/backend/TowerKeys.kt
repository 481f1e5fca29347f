// A plain stand-in for the backend API, kept in stubs/ and written for this project. Nothing here
// comes from a real backend: the master secret, the key derivation and the payload layouts are
// this stand-in's own choices, shared with the tower stand-in (stubs/tower) so both ends agree.
package com.dalravia.standin.backend

import at.favre.lib.crypto.HKDF
import com.dalravia.sdk.Crypto.HMAC
import com.dalravia.sdk.Crypto.decryptBinaryPacket
import com.dalravia.sdk.Crypto.encryptAES128_CTR_IV
import com.dalravia.sdk.Helpers.ByteArray
import com.dalravia.sdk.Helpers.randomCryptoBytes
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.Helpers.toHexString
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.google.iot.cbor.CborArray
import com.google.iot.cbor.CborByteString
import com.google.iot.cbor.CborInteger
import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.google.iot.cbor.CborTextString
import java.security.MessageDigest

/**
 * Per-tower keys of the stand-in backend, and both sides of the sealed payloads it hands out: the
 * session token the SDK forwards in RequestSession, and the sync command batches the SDK forwards
 * in SyncPush. The tower stand-in opens them with the same object; it can also seal its sync
 * events with it.
 *
 * Keys: HKDF-SHA256 with the fixed stand-in master secret as salt and the tower id's 8 bytes as
 * input key material; info "stand-in tower encrypt" gives the 16-byte AES-128 key, info
 * "stand-in tower authenticate" the 32-byte HMAC-SHA256 key.
 *
 * Framing (the one BlinkSession and decryptBinaryPacket use):
 *   payload     = 0x00 + 16-byte IV + AES-128-CTR(ciphertext of the CBOR map)
 *   payloadAuth = 0x00 + HMAC-SHA256(payload, authKey)   (the MAC covers the whole payload, 0x00 and IV included)
 *
 * Tower ids are hex strings, any case; they are compared in upper case.
 */
object TowerKeys {

    private val MASTER_SECRET: ByteArray = "plain stand-in backend master secret (not a real key)".encodeToByteArray()
    private val ENCRYPT_INFO: ByteArray = "stand-in tower encrypt".encodeToByteArray()
    private val AUTH_INFO: ByteArray = "stand-in tower authenticate".encodeToByteArray()
    private const val FRAME_TYPE: Byte = 0x00
    private const val IV_SIZE = 16
    private const val MAC_SIZE = 32

    /** A payload and its authentication tag, both already framed with their leading 0x00. */
    class Sealed(val payload: ByteArray, val payloadAuth: ByteArray)

    /** Why a sealed payload was refused: bad framing, wrong MAC, bad CBOR, wrong type or tower, expired. */
    class Rejected(message: String) : Exception(message)

    /** The contents of a session token (type REQUEST_SESSION_PAYLOAD). durationSeconds is expiresAt - issuedAt. */
    class SessionToken(
        val towerIdHex: String,
        val sessionSeed: ByteArray,
        val claims: List<String>,
        val issuedAt: Long,
        val expiresAt: Long,
        val clientId: String,
        val firmwareVersion: String,
    ) {
        val durationSeconds: Long get() = expiresAt - issuedAt
    }

    /**
     * The contents of a sealed batch (SYNC_COMMANDS_PAYLOAD or SYNC_EVENTS_PAYLOAD). start and count
     * are the batch's sync command (or event) start index and count; items are the batch's entries,
     * each the CBOR encoding of one command (or event) map.
     */
    class SyncBatch(
        val towerIdHex: String,
        val syncId: Int,
        val start: Int,
        val count: Int,
        val timestamp: Long,
        val items: List<ByteArray>,
    )

    /** "0011aabb..." -> "0011AABB..."; throws IllegalArgumentException unless it is non-empty, even-length hex. */
    fun normalizeTowerId(towerIdHex: String): String {
        val upper = towerIdHex.trim().uppercase()
        require(upper.isNotEmpty() && upper.length % 2 == 0 && upper.all { it in '0'..'9' || it in 'A'..'F' }) {
            "Tower id must be hex, two characters a byte: '$towerIdHex'"
        }
        return upper
    }

    /** The tower's 16-byte AES-128 key. */
    fun encryptKey(towerIdHex: String): ByteArray =
        HKDF.fromHmacSha256().extractAndExpand(MASTER_SECRET, towerIdBytes(towerIdHex), ENCRYPT_INFO, 16)

    /** The tower's 32-byte HMAC-SHA256 key. */
    fun authKey(towerIdHex: String): ByteArray =
        HKDF.fromHmacSha256().extractAndExpand(MASTER_SECRET, towerIdBytes(towerIdHex), AUTH_INFO, 32)

    /** Encrypts and authenticates any CBOR map under the tower's keys. */
    fun seal(towerIdHex: String, content: CborMap): Sealed {
        val encrypted = encryptAES128_CTR_IV(content.toCborByteArray(), encryptKey(towerIdHex))
        val payload = byteArrayOf(FRAME_TYPE) + encrypted.iv + encrypted.cipherText
        val payloadAuth = byteArrayOf(FRAME_TYPE) + HMAC(payload, authKey(towerIdHex))
        return Sealed(payload, payloadAuth)
    }

    /** Checks the MAC first, then decrypts and parses the CBOR map. */
    fun open(towerIdHex: String, payload: ByteArray, payloadAuth: ByteArray): Result<CborMap> = runCatching {
        if (payload.size <= 1 + IV_SIZE || payload[0] != FRAME_TYPE) throw Rejected("payload is not 0x00 + IV + ciphertext")
        if (payloadAuth.size != 1 + MAC_SIZE || payloadAuth[0] != FRAME_TYPE) throw Rejected("payloadAuth is not 0x00 + 32-byte HMAC")
        val expected = HMAC(payload, authKey(towerIdHex))
        if (!MessageDigest.isEqual(expected, payloadAuth.copyOfRange(1, payloadAuth.size))) throw Rejected("payloadAuth does not match")
        val plain = try { payload.decryptBinaryPacket(encryptKey(towerIdHex)) } catch (e: Exception) { throw Rejected("decryption failed: $e") }
        try { CborMap.createFromCborByteArray(plain) } catch (e: Exception) { throw Rejected("content is not a CBOR map: $e") }
    }

    // ---- session token -------------------------------------------------------------------------

    /**
     * Seals a session token. Content map: TYPE = REQUEST_SESSION_PAYLOAD (201), TOWER_ID = tower id
     * bytes, SESSION_KEY = the session seed, SESSION_PERMISSIONS = array of claim strings,
     * PACKET_TIMESTAMP = issuedAt, PACKET_EXPIRES = issuedAt + durationSeconds (epoch seconds),
     * SESSION_CLIENT_ID = the user the token was issued to, INFO_FIRMWARE_VERSION = the version the
     * SDK sent.
     */
    fun sealSessionToken(
        towerIdHex: String,
        sessionSeed: ByteArray,
        claims: List<String>,
        durationSeconds: Long,
        issuedAt: Long = nowSeconds(),
        clientId: String = "",
        firmwareVersion: String = "",
    ): Sealed {
        val map = mutableMapOf<CborObject, CborObject>()
        map[PacketField.TYPE] = PacketType.REQUEST_SESSION_PAYLOAD.type
        map[PacketField.TOWER_ID] = towerIdBytes(towerIdHex)
        map[PacketField.SESSION_KEY] = sessionSeed
        map[fieldKey(PacketField.SESSION_PERMISSIONS)] = CborArray.create(claims.map<String, CborObject> { CborTextString.create(it) })
        map[PacketField.PACKET_TIMESTAMP] = issuedAt
        map[PacketField.PACKET_EXPIRES] = issuedAt + durationSeconds
        map[PacketField.SESSION_CLIENT_ID] = clientId
        map[PacketField.INFO_FIRMWARE_VERSION] = firmwareVersion
        return seal(towerIdHex, CborMap.create(map))
    }

    /**
     * Opens a session token meant for towerIdHex. Fails when the framing or MAC is wrong, the type
     * is not REQUEST_SESSION_PAYLOAD, the token names another tower, or, when nowEpochSeconds is not
     * null, the token has expired (now >= expiresAt). Pass null to skip the expiry check.
     */
    fun openSessionToken(
        towerIdHex: String,
        payload: ByteArray,
        payloadAuth: ByteArray,
        nowEpochSeconds: Long? = nowSeconds(),
    ): Result<SessionToken> = open(towerIdHex, payload, payloadAuth).mapCatching { map ->
        requireType(map, PacketType.REQUEST_SESSION_PAYLOAD)
        val tokenTower = bytes(map, PacketField.TOWER_ID).toHexString()
        if (tokenTower != normalizeTowerId(towerIdHex)) throw Rejected("token is for tower $tokenTower")
        val claims = (map.get(fieldKey(PacketField.SESSION_PERMISSIONS)) as? CborArray)?.listValue()
            ?.map { (it as? CborTextString)?.stringValue() ?: throw Rejected("claims must be text strings") }
            ?: throw Rejected("missing claims")
        val token = SessionToken(
            towerIdHex = tokenTower,
            sessionSeed = bytes(map, PacketField.SESSION_KEY),
            claims = claims,
            issuedAt = long(map, PacketField.PACKET_TIMESTAMP),
            expiresAt = long(map, PacketField.PACKET_EXPIRES),
            clientId = text(map, PacketField.SESSION_CLIENT_ID),
            firmwareVersion = text(map, PacketField.INFO_FIRMWARE_VERSION),
        )
        if (nowEpochSeconds != null && nowEpochSeconds >= token.expiresAt) throw Rejected("token expired at ${token.expiresAt}")
        token
    }

    // ---- sync batches --------------------------------------------------------------------------

    /**
     * Seals a batch of backend commands for the tower. Content map: TYPE = SYNC_COMMANDS_PAYLOAD
     * (214), TOWER_ID, SYNC_ID (random, non-negative), SYNC_COMMAND_START, SYNC_COMMAND_COUNT =
     * commands.size, PACKET_TIMESTAMP, SYNC_BATCH_DATA = array of byte strings, one per command
     * (each the CBOR encoding of a command map).
     */
    fun sealCommands(towerIdHex: String, syncCommandStart: Int, commands: List<ByteArray>, timestamp: Long = nowSeconds()): Sealed =
        seal(towerIdHex, batchMap(towerIdHex, PacketType.SYNC_COMMANDS_PAYLOAD, PacketField.SYNC_COMMAND_START,
            PacketField.SYNC_COMMAND_COUNT, syncCommandStart, commands, timestamp))

    /** Opens a command batch; fails on bad framing/MAC, another type, another tower, or a count that differs from the entries. */
    fun openCommands(towerIdHex: String, payload: ByteArray, payloadAuth: ByteArray): Result<SyncBatch> =
        openBatch(towerIdHex, payload, payloadAuth, PacketType.SYNC_COMMANDS_PAYLOAD, PacketField.SYNC_COMMAND_START, PacketField.SYNC_COMMAND_COUNT)

    /** The events counterpart of sealCommands: TYPE = SYNC_EVENTS_PAYLOAD (213), SYNC_EVENT_START, SYNC_EVENT_COUNT. */
    fun sealEvents(towerIdHex: String, syncEventStart: Int, events: List<ByteArray>, timestamp: Long = nowSeconds()): Sealed =
        seal(towerIdHex, batchMap(towerIdHex, PacketType.SYNC_EVENTS_PAYLOAD, PacketField.SYNC_EVENT_START,
            PacketField.SYNC_EVENT_COUNT, syncEventStart, events, timestamp))

    /** The events counterpart of openCommands. */
    fun openEvents(towerIdHex: String, payload: ByteArray, payloadAuth: ByteArray): Result<SyncBatch> =
        openBatch(towerIdHex, payload, payloadAuth, PacketType.SYNC_EVENTS_PAYLOAD, PacketField.SYNC_EVENT_START, PacketField.SYNC_EVENT_COUNT)

    // ---- helpers -------------------------------------------------------------------------------

    private fun batchMap(towerIdHex: String, type: PacketType, startField: PacketField, countField: PacketField,
                         start: Int, items: List<ByteArray>, timestamp: Long): CborMap {
        val map = mutableMapOf<CborObject, CborObject>()
        map[PacketField.TYPE] = type.type
        map[PacketField.TOWER_ID] = towerIdBytes(towerIdHex)
        map[PacketField.SYNC_ID] = randomSyncId()
        map[startField] = start
        map[countField] = items.size
        map[PacketField.PACKET_TIMESTAMP] = timestamp
        map[fieldKey(PacketField.SYNC_BATCH_DATA)] = CborArray.create(items.map<ByteArray, CborObject> { CborByteString.create(it) })
        return CborMap.create(map)
    }

    private fun openBatch(towerIdHex: String, payload: ByteArray, payloadAuth: ByteArray, type: PacketType,
                          startField: PacketField, countField: PacketField): Result<SyncBatch> =
        open(towerIdHex, payload, payloadAuth).mapCatching { map ->
            requireType(map, type)
            val batchTower = bytes(map, PacketField.TOWER_ID).toHexString()
            if (batchTower != normalizeTowerId(towerIdHex)) throw Rejected("batch is for tower $batchTower")
            val items = (map.get(fieldKey(PacketField.SYNC_BATCH_DATA)) as? CborArray)?.listValue()
                ?.map { (it as? CborByteString)?.byteArrayValue() ?: throw Rejected("batch entries must be byte strings") }
                ?: throw Rejected("missing batch data")
            val count = long(map, countField).toInt()
            if (count != items.size) throw Rejected("count $count but ${items.size} entries")
            SyncBatch(batchTower, long(map, PacketField.SYNC_ID).toInt(), long(map, startField).toInt(), count,
                long(map, PacketField.PACKET_TIMESTAMP), items)
        }

    private fun towerIdBytes(towerIdHex: String): ByteArray = ByteArray(normalizeTowerId(towerIdHex))

    private fun nowSeconds(): Long = System.currentTimeMillis() / 1000

    private fun randomSyncId(): Int = randomCryptoBytes(4).fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xFF) } and Int.MAX_VALUE

    private fun fieldKey(field: PacketField): CborObject = CborInteger.create(field.fieldId)

    private fun requireType(map: CborMap, type: PacketType) {
        val actual = long(map, PacketField.TYPE)
        if (actual != type.type.toLong()) throw Rejected("type $actual, expected ${type.type} (${type.name})")
    }

    private fun long(map: CborMap, field: PacketField): Long =
        (map.get(fieldKey(field)) as? CborInteger)?.longValue() ?: throw Rejected("missing integer ${field.description}")

    private fun bytes(map: CborMap, field: PacketField): ByteArray =
        (map.get(fieldKey(field)) as? CborByteString)?.byteArrayValue() ?: throw Rejected("missing bytes ${field.description}")

    private fun text(map: CborMap, field: PacketField): String =
        (map.get(fieldKey(field)) as? CborTextString)?.stringValue() ?: throw Rejected("missing text ${field.description}")
}
