// A plain stand-in for the locker tower, kept in stubs/ and written for this project: the Blink
// protocol side of StandInTower (session grant, wrapping, and the commands the SDK sends), built on
// the SDK's own packet classes and BlinkSession. Nothing here comes from a real tower.
package com.dalravia.standin.tower

import com.dalravia.sdk.Crypto.HMAC
import com.dalravia.sdk.Crypto.encryptAES128_CTR_IV
import com.dalravia.sdk.Helpers.ByteArray
import com.dalravia.sdk.Helpers.getBoolean
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.getOptionalBstr
import com.dalravia.sdk.Helpers.getOptionalInteger
import com.dalravia.sdk.Helpers.getString
import com.dalravia.sdk.Helpers.randomCryptoBytes
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.Helpers.toHexString
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.AllLockerDoorStatesInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.CheckAllLockerDoorsInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.CheckLockerDoorInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.FindAvailableLockersInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.FindLockersWithTokenEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.FoundLockersInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.LockerDoorStateInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.LockerOpenedInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.OpenAvailableLockerInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.OpenLockerWithTokenInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.ReopenLockerInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.RevertLockerStateInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.SetKeypadCodeInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.TapLockerInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ACKInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.AddClientEventInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.GrantSessionPayload
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.MarkSeenEventsInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.RequestSession
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.RequestSyncStatusInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ResetCommandCounterInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ResetEventCounterInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.SessionError
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.SyncEventsInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.SyncPullInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.SyncPushInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.SyncStatusInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.TerminateSessionInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands.DeviceInfoInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands.GetDeviceInfoInnerEnvelope
import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket
import com.dalravia.sdk.Models.BlinkSession
import com.dalravia.standin.backend.TowerKeys
import com.google.iot.cbor.CborInteger
import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject

/** A Blink error code the tower answers with (see BlinkError for the texts). */
internal class TowerError(val code: Int) : Exception("tower error $code")

/**
 * Answers one request map at a time for [tower]; every answer is a map for the TX side.
 *
 * What each command does, and what it logs (event types in parentheses):
 *  - FindAvailableLockers: FoundLockers of the available, enabled lockers (id -> type).
 *  - FindLockersWithToken(matchAvailable, matchToken): FoundLockers of the enabled lockers whose
 *    available flag and token both match.
 *  - OpenAvailableLocker(matchLockerType?, matchAvailable?, matchToken?, lockerToken, lockerAvailable,
 *    clientInfo): the lowest-id enabled locker whose type (if given), available flag (given, else
 *    true) and token (if given) match; sets its token and available flag, opens its door, makes it
 *    the last opened locker (LOCKER_ACCESS_EVENT). LockerOpened(id), or 502 when none matches.
 *  - OpenLockerWithToken(payload, payloadAuth): opens the payload with TowerKeys (a map of type
 *    OPEN_LOCKER_PAYLOAD for this tower, see [OpenLockerPayload]), then opens the locker it names by
 *    LOCKER_ID, else the enabled locker holding its LOCKER_TOKEN (LOCKER_ACCESS_EVENT).
 *    LockerOpened(id); 207 for a bad or expired payload, 502 when no locker matches.
 *  - ReopenLocker: opens the last opened locker again (LOCKER_ACCESS_EVENT); LockerOpened; 504 if none.
 *  - CheckLockerDoor: LockerDoorState of the last opened locker; 504 if none.
 *  - CheckAllLockerDoors: AllLockerDoorStates with one byte per locker in ascending id order,
 *    1 = open, 0 = closed.
 *  - RevertLockerState(clientInfo): gives the last opened locker back the token and available flag
 *    it had before that open (LOCKER_UPDATE_EVENT); ACK; 504 if none.
 *  - SetKeypadCode(code, persists, nextToken, nextAvailable): sets them on the last opened locker
 *    (LOCKER_UPDATE_EVENT); ACK; 504 if none.
 *  - TapLocker(interval, count): adds count to the last opened locker's taps; ACK; 504 if none.
 *  - RequestSyncStatus: SyncStatus(syncEventStart, syncEventCount, syncCommandStart).
 *  - SyncPull(start): SyncEvents of at most pullBatchSize events from start, sealed with
 *    TowerKeys.sealEvents; 510 while busyPulls > 0 (one pull used up per refusal).
 *  - SyncPush(payload, payloadAuth): TowerKeys.openCommands, then applies the commands from
 *    syncCommandStart on (SYNC_COMMANDS_EVENT when any applied); ACK; 207 bad seal, 508 gap.
 *  - MarkSeenEvents(n), ResetEventCounter(n), ResetCommandCounter(n): counters; ACK.
 *  - AddClientEvent(clientInfo): CLIENT_EVENT; ACK.
 *  - TerminateSession: ACK, then the session ends.
 *  - GetDeviceInfo: DeviceInfo.
 *  - anything else: applied when it is a simple configuration command (SET_TOWER_NAME,
 *    SET_LOCKER_TOKEN, SET_LOCKER_AVAILABLE, SET_LOCKER_KEYPAD, SET_LOCKER_DISABLED), recorded in
 *    appliedCommands either way; ACK.
 */
internal class TowerProtocol(private val tower: StandInTower) {

    fun handle(request: CborMap): CborMap {
        if (request.get(key(PacketField.INNER_WRAPPER)) != null || request.get(key(PacketField.TYPE)) == null) {
            return handleWrapped(request)
        }
        val type = request.getOptionalInteger(PacketField.TYPE)
        tower.requestLog += PacketType.fromType(type ?: -1)?.name ?: "TYPE $type"
        return when (type) {
            PacketType.REQUEST_SESSION.type -> requestSession(request)
            // A plain (unwrapped) command other than RequestSession needs a session first.
            else -> sessionError(202)
        }
    }

    // ---- session -------------------------------------------------------------------------------

    private fun requestSession(map: CborMap): CborMap {
        val request = try {
            RequestSession(map)
        } catch (e: Throwable) {
            return sessionError(102)
        }
        val now = nowSeconds()
        val token = TowerKeys.openSessionToken(tower.towerIdHex, request.payload, request.payloadAuth, nowEpochSeconds = null)
            .getOrElse { return sessionError(201) }
        if (now >= token.expiresAt) return sessionError(107)

        val blink = BlinkSession()
        blink.towerId = tower.towerId
        blink.sessionSeedKey = token.sessionSeed
        blink.sessionRequestNonce = request.sessionRequestNonce
        blink.sessionGrantNonce = randomCryptoBytes(16)
        blink.generateGrantSessionKeys()

        val sessionId = randomCryptoBytes(16)
        val sessionKey = randomCryptoBytes(32)
        val grant = GrantSessionPayload().apply {
            timestamp = now.toInt()
            sessionGrantNonce = blink.sessionGrantNonce!!
            this.sessionId = sessionId
            this.sessionKey = sessionKey
        }
        // payload = 0x00 + IV + AES-128-CTR(grant map); payloadAuth = 0x00 + HMAC(payload), as
        // BlinkSession.decryptPayload checks them.
        val encrypted = encryptAES128_CTR_IV(CborMap.create(grant.toMap()).toCborByteArray(), blink.grantSessionEncryptKey!!)
        val payload = byteArrayOf(0x00) + encrypted.iv + encrypted.cipherText
        val payloadAuth = byteArrayOf(0x00) + HMAC(payload, blink.grantSessionAuthKey!!)

        blink.sessionId = sessionId
        blink.sessionKey = sessionKey
        blink.generateSessionKeys()
        tower.session = TowerSession(sessionId, blink, token.claims, token.clientId, token.expiresAt)

        // GrantSession has only a decoding constructor, so its map is built here with the fields it reads.
        val reply = mutableMapOf<CborObject, CborObject>()
        reply[PacketField.TYPE] = PacketType.GRANT_SESSION.type
        reply[PacketField.PACKET_TIMESTAMP] = now.toInt()
        reply[PacketField.SESSION_GRANT_NONCE] = blink.sessionGrantNonce!!
        reply[PacketField.PAYLOAD_AUTH] = payloadAuth
        reply[PacketField.PAYLOAD] = payload
        return CborMap.create(reply)
    }

    private fun handleWrapped(map: CborMap): CborMap {
        val session = tower.session
        if (session != null && nowSeconds() >= session.expiresAt) tower.session = null
        val current = tower.session
        val outerId = map.getOptionalBstr(PacketField.SESSION_ID)
        if (current == null || outerId == null || !outerId.contentEquals(current.id)) {
            tower.requestLog += "WRAPPED (no session)"
            // Unwrapped, because the tower has no keys the SDK holds: BLEManager reads an unwrapped
            // SessionError as HarborError(code, message). A wrapped error could not reach the caller
            // (with no SDK session it inflates nothing, with a keyless one unwrap fails).
            return sessionError(202)
        }
        val inner: CborMap = try {
            CborMap.createFromCborByteArray(current.blink.unwrap(WrapperPacket(map)))
        } catch (e: Throwable) {
            tower.requestLog += "WRAPPED (bad MAC)"
            return sessionError(201)
        }
        val type = inner.getOptionalInteger(PacketField.TYPE)
        val sequence = inner.getOptionalInteger(PacketField.SESSION_SEQUENCE) ?: current.lastSequence
        val packetType = PacketType.fromType(type ?: -1)
        tower.requestLog += packetType?.name ?: "TYPE $type"

        val reply: SessionPacket = try {
            command(packetType, inner)
        } catch (e: TowerError) {
            ErrorPacketInnerEnvelope(e.code)
        } catch (e: PacketErrorException) {
            ErrorPacketInnerEnvelope(102) // MSG_ITEM_MISSING: a field the command needs is absent or mistyped
        }
        val wrapped = wrap(current, reply, sequence + 1)
        current.lastSequence = sequence + 1
        if (packetType == PacketType.TERMINATE_SESSION && reply is ACKInnerEnvelope) tower.session = null
        return wrapped
    }

    /** The reply inner envelope, wrapped with the session keys: a WrapperPacket map. */
    private fun wrap(session: TowerSession, inner: SessionPacket, sequence: Int): CborMap {
        inner.sessionId = session.id
        inner.packetNumber = sequence
        val (innerWrapper, innerAuth) = session.blink.wrap(CborMap.create(inner.toMap()))
            ?: throw IllegalStateException("session without keys")
        val outer = WrapperPacket()
        outer.sessionId = session.id
        outer.innerAuth = innerAuth
        outer.innerWrapper = innerWrapper
        return CborMap.create(outer.toMap())
    }

    /** An unwrapped SessionError: TYPE 3, timestamp, code and BlinkError's text for it. */
    fun sessionError(code: Int): CborMap = CborMap.create(SessionError(nowSeconds().toInt(), code, null).toMap())

    // ---- commands ------------------------------------------------------------------------------

    private fun command(type: PacketType?, inner: CborMap): SessionPacket = when (type) {
        PacketType.FIND_AVAILABLE_LOCKERS -> {
            FindAvailableLockersInnerEnvelope(inner)
            FoundLockersInnerEnvelope(tower.lockers.filter { it.available && !it.disabled }.associate { it.id.toLong() to it.type.toLong() })
        }
        PacketType.FIND_LOCKERS_WITH_TOKEN -> {
            val find = FindLockersWithTokenEnvelope(inner)
            FoundLockersInnerEnvelope(tower.lockers
                .filter { !it.disabled && it.available == find.matchAvailable && it.token.contentEquals(find.matchToken) }
                .associate { it.id.toLong() to it.type.toLong() })
        }
        PacketType.OPEN_AVAILABLE_LOCKER -> {
            val open = OpenAvailableLockerInnerEnvelope(inner)
            val wantAvailable = open.matchAvailable ?: true
            val locker = tower.lockers.firstOrNull {
                !it.disabled && it.available == wantAvailable &&
                    (open.matchLockerType == null || it.type == open.matchLockerType) &&
                    (open.matchToken == null || it.token.contentEquals(open.matchToken))
            } ?: throw TowerError(502)
            openLocker(locker, newToken = open.lockerToken, newAvailable = open.lockerAvailable, clientInfo = open.clientInfo)
            LockerOpenedInnerEnvelope(locker.id)
        }
        PacketType.OPEN_LOCKER_WITH_TOKEN -> {
            val open = OpenLockerWithTokenInnerEnvelope(inner)
            val content = OpenLockerPayload.open(tower.towerIdHex, open.payload, open.payloadAuth, nowSeconds()) ?: throw TowerError(207)
            val locker = when {
                content.lockerId != null -> tower.lockers.firstOrNull { it.id == content.lockerId && !it.disabled }
                content.lockerToken != null -> tower.lockers.firstOrNull { !it.disabled && it.token.contentEquals(content.lockerToken) }
                else -> null
            } ?: throw TowerError(502)
            openLocker(locker, newToken = null, newAvailable = null, clientInfo = ByteArray(0))
            LockerOpenedInnerEnvelope(locker.id)
        }
        PacketType.REOPEN_LOCKER -> {
            ReopenLockerInnerEnvelope(inner)
            val locker = lastOpened()
            locker.doorOpen = true
            logEvent(PacketType.LOCKER_ACCESS_EVENT, mutableMapOf<CborObject, CborObject>().apply {
                this[PacketField.LOCKER_ID] = locker.id
                this[PacketField.LOCKER_OPEN_REASON] = PacketType.REOPEN_LOCKER.type
            })
            LockerOpenedInnerEnvelope(locker.id)
        }
        PacketType.CHECK_LOCKER_DOOR -> {
            CheckLockerDoorInnerEnvelope(inner)
            LockerDoorStateInnerEnvelope(lastOpened().doorOpen)
        }
        PacketType.CHECK_ALL_LOCKER_DOORS -> {
            CheckAllLockerDoorsInnerEnvelope(inner)
            AllLockerDoorStatesInnerEnvelope(tower.lockers.map { if (it.doorOpen) 1.toByte() else 0.toByte() }.toByteArray())
        }
        PacketType.REVERT_LOCKER_STATE -> {
            val revert = RevertLockerStateInnerEnvelope(inner)
            val locker = lastOpened()
            before?.let { (token, available) ->
                locker.token = token
                locker.available = available
            }
            logEvent(PacketType.LOCKER_UPDATE_EVENT, lockerFields(locker, revert.clientInfo))
            ACKInnerEnvelope()
        }
        PacketType.SET_KEYPAD_CODE -> {
            val set = SetKeypadCodeInnerEnvelope(inner)
            val locker = lastOpened()
            locker.keypadCode = set.keypadCode
            locker.keypadCodePersists = set.keypadCodePersists
            locker.keypadNextToken = set.keypadNextToken
            locker.keypadNextAvailable = set.keypadNextAvailable
            logEvent(PacketType.LOCKER_UPDATE_EVENT, lockerFields(locker, null))
            ACKInnerEnvelope()
        }
        PacketType.TAP_LOCKER -> {
            val tap = TapLockerInnerEnvelope(inner)
            lastOpened().taps += tap.lockerTapCount
            ACKInnerEnvelope()
        }
        PacketType.REQUEST_SYNC_STATUS -> {
            RequestSyncStatusInnerEnvelope(inner)
            SyncStatusInnerEnvelope(tower.syncEventStart, tower.syncEventCount, tower.syncCommandStart)
        }
        PacketType.SYNC_PULL -> {
            val pull = SyncPullInnerEnvelope(inner)
            if (tower.busyPulls > 0) {
                tower.busyPulls--
                throw TowerError(510)
            }
            if (pull.syncEventStart < 0) throw TowerError(104)
            val batch = tower.eventLog.drop(pull.syncEventStart).take(tower.pullBatchSize.coerceAtLeast(1))
            val sealed = TowerKeys.sealEvents(tower.towerIdHex, pull.syncEventStart, batch.map { it.cbor })
            SyncEventsInnerEnvelope(pull.syncEventStart, batch.size, sealed.payload, sealed.payloadAuth)
        }
        PacketType.SYNC_PUSH -> {
            val push = SyncPushInnerEnvelope(inner)
            val batch = TowerKeys.openCommands(tower.towerIdHex, push.payload, push.payloadAuth).getOrElse { throw TowerError(207) }
            if (batch.start > tower.syncCommandStart) throw TowerError(508)
            var applied = 0
            batch.items.forEachIndexed { i, item ->
                if (batch.start + i < tower.syncCommandStart) return@forEachIndexed // applied by an earlier push
                applyConfiguration(CborMap.createFromCborByteArray(item))
                tower.syncCommandStart++
                applied++
            }
            if (applied > 0) {
                logEvent(PacketType.SYNC_COMMANDS_EVENT, mutableMapOf<CborObject, CborObject>().apply {
                    this[PacketField.SYNC_ID] = batch.syncId
                    this[PacketField.SYNC_COMMAND_START] = tower.syncCommandStart - applied
                    this[PacketField.SYNC_COMMAND_COUNT] = applied
                })
            }
            ACKInnerEnvelope()
        }
        PacketType.SYNC_MARK_SEEN_EVENTS -> {
            val mark = MarkSeenEventsInnerEnvelope(inner)
            tower.syncEventStart = maxOf(tower.syncEventStart, mark.syncEventStart.coerceIn(0, tower.eventLog.size))
            ACKInnerEnvelope()
        }
        PacketType.RESET_EVENT_COUNTER -> {
            val reset = ResetEventCounterInnerEnvelope(inner)
            tower.syncEventStart = reset.syncEventStart.coerceIn(0, tower.eventLog.size)
            ACKInnerEnvelope()
        }
        PacketType.RESET_COMMAND_COUNTER -> {
            val reset = ResetCommandCounterInnerEnvelope(inner)
            if (reset.syncCommandStart < 0) throw TowerError(104)
            tower.syncCommandStart = reset.syncCommandStart
            ACKInnerEnvelope()
        }
        PacketType.ADD_CLIENT_EVENT -> {
            val add = AddClientEventInnerEnvelope(inner)
            logEvent(PacketType.CLIENT_EVENT, mutableMapOf<CborObject, CborObject>().apply {
                this[PacketField.CLIENT_INFO] = add.clientInfo
            })
            ACKInnerEnvelope()
        }
        PacketType.TERMINATE_SESSION -> {
            TerminateSessionInnerEnvelope(inner)
            ACKInnerEnvelope()
        }
        PacketType.GET_DEVICE_INFO -> {
            GetDeviceInfoInnerEnvelope(inner)
            DeviceInfoInnerEnvelope(
                clockTime = nowSeconds().toInt(),
                towerId = tower.towerId,
                towerName = tower.name,
                deviceModel = "stand-in tower",
                deviceSerial = tower.towerIdHex,
                towerSerial = tower.towerIdHex,
                firmwareVersion = tower.firmware,
                mainboardId = 1,
                shield1Id = tower.lockers.firstOrNull()?.type ?: 0,
                shield2Id = 0,
                solenoidDelay = 500,
            )
        }
        else -> {
            applyConfiguration(inner)
            ACKInnerEnvelope()
        }
    }

    /** The token and available flag the last opened locker had before that open, for RevertLockerState. */
    private var before: Pair<ByteArray, Boolean>? = null

    private fun openLocker(locker: Locker, newToken: ByteArray?, newAvailable: Boolean?, clientInfo: ByteArray) {
        before = locker.token to locker.available
        newToken?.let { locker.token = it }
        newAvailable?.let { locker.available = it }
        locker.doorOpen = true
        tower.lastOpened = locker
        logEvent(PacketType.LOCKER_ACCESS_EVENT, lockerFields(locker, clientInfo))
    }

    private fun lastOpened(): Locker = tower.lastOpened ?: throw TowerError(504)

    private fun lockerFields(locker: Locker, clientInfo: ByteArray?): MutableMap<CborObject, CborObject> =
        mutableMapOf<CborObject, CborObject>().apply {
            this[PacketField.LOCKER_ID] = locker.id
            this[PacketField.LOCKER_TOKEN] = locker.token
            this[PacketField.LOCKER_AVAILABLE] = locker.available
            this[PacketField.LOCKER_DOOR_OPEN] = locker.doorOpen
            clientInfo?.let { this[PacketField.CLIENT_INFO] = it }
        }

    /** Applies a simple configuration command (from a SyncPush batch or sent raw) and records it. */
    private fun applyConfiguration(command: CborMap) {
        when (PacketType.fromType(command.getOptionalInteger(PacketField.TYPE) ?: -1)) {
            PacketType.SET_TOWER_NAME -> tower.name = command.getString(PacketField.TOWER_NAME)
            PacketType.SET_LOCKER_TOKEN -> configLocker(command).token = command.getBstr(PacketField.LOCKER_TOKEN)
            PacketType.SET_LOCKER_AVAILABLE -> configLocker(command).available = command.getBoolean(PacketField.LOCKER_AVAILABLE)
            PacketType.SET_LOCKER_KEYPAD -> configLocker(command).apply {
                keypadCode = command.getString(PacketField.KEYPAD_CODE)
                keypadNextToken = command.getBstr(PacketField.KEYPAD_NEXT_TOKEN)
                keypadNextAvailable = command.getBoolean(PacketField.KEYPAD_NEXT_AVAILABLE)
                keypadCodePersists = command.getBoolean(PacketField.KEYPAD_CODE_PERSISTS)
            }
            PacketType.SET_LOCKER_DISABLED -> configLocker(command).disabled = command.getBoolean(PacketField.LOCKER_DISABLED)
            else -> Unit
        }
        tower.applied += command
    }

    private fun configLocker(command: CborMap): Locker {
        val id = command.getInteger(PacketField.LOCKER_ID)
        return tower.lockers.firstOrNull { it.id == id } ?: throw TowerError(502)
    }

    fun logEvent(type: PacketType, fields: Map<CborObject, CborObject>): TowerEvent {
        val map = mutableMapOf<CborObject, CborObject>()
        map[PacketField.TYPE] = type.type
        map[PacketField.PACKET_TIMESTAMP] = nowSeconds().toInt()
        map.putAll(fields)
        val event = TowerEvent(tower.eventLog.size, type, CborMap.create(map).toCborByteArray())
        tower.eventLog += event
        return event
    }

    private fun key(field: PacketField): CborObject = CborInteger.create(field.fieldId)

    private fun nowSeconds(): Long = System.currentTimeMillis() / 1000 + tower.clockSkewSeconds

    override fun toString(): String = "TowerProtocol(${tower.towerIdHex}, session ${tower.session?.id?.toHexString()})"
}

/**
 * The sealed payload of OpenLockerWithToken, as this stand-in defines it (the backend stand-in has no
 * endpoint for it yet, so a test seals one with [seal] and hands it to HarborSDK.sendOpenLockerWithToken).
 * Content map, sealed with TowerKeys.seal: TYPE = OPEN_LOCKER_PAYLOAD (220), TOWER_ID, PACKET_EXPIRES
 * (epoch seconds), and LOCKER_ID or LOCKER_TOKEN naming the locker.
 */
object OpenLockerPayload {
    class Content(val lockerId: Int?, val lockerToken: ByteArray?, val expiresAt: Long)

    fun seal(towerIdHex: String, lockerId: Int? = null, lockerToken: ByteArray? = null,
             expiresAt: Long = System.currentTimeMillis() / 1000 + 600): TowerKeys.Sealed {
        require(lockerId != null || lockerToken != null) { "Name the locker by id or by token" }
        val map = mutableMapOf<CborObject, CborObject>()
        map[PacketField.TYPE] = PacketType.OPEN_LOCKER_PAYLOAD.type
        map[PacketField.TOWER_ID] = ByteArray(TowerKeys.normalizeTowerId(towerIdHex))
        map[PacketField.PACKET_EXPIRES] = expiresAt
        lockerId?.let { map[PacketField.LOCKER_ID] = it }
        lockerToken?.let { map[PacketField.LOCKER_TOKEN] = it }
        return TowerKeys.seal(towerIdHex, CborMap.create(map))
    }

    /** The content, or null when the seal, type, tower or expiry is wrong. */
    fun open(towerIdHex: String, payload: ByteArray, payloadAuth: ByteArray,
             nowEpochSeconds: Long = System.currentTimeMillis() / 1000): Content? {
        val map = TowerKeys.open(towerIdHex, payload, payloadAuth).getOrNull() ?: return null
        return try {
            if (map.getOptionalInteger(PacketField.TYPE) != PacketType.OPEN_LOCKER_PAYLOAD.type) return null
            if (map.getBstr(PacketField.TOWER_ID).toHexString() != TowerKeys.normalizeTowerId(towerIdHex)) return null
            val expires = (map.get(CborInteger.create(PacketField.PACKET_EXPIRES.fieldId)) as? CborInteger)?.longValue()
                ?: return null
            if (nowEpochSeconds >= expires) return null
            Content(map.getOptionalInteger(PacketField.LOCKER_ID), map.getOptionalBstr(PacketField.LOCKER_TOKEN), expires)
        } catch (e: PacketErrorException) {
            null
        }
    }
}
