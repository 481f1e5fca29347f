// A plain stand-in for the locker tower, kept in stubs/ and written for this project. It is a device
// on the simulated radio of stubs/blessed and answers the SDK over the UART service in the Blink
// protocol, with the SDK's own packet classes and BlinkSession and the keys of the stand-in backend
// (stubs/backend, TowerKeys). Nothing here comes from a real tower.
package com.dalravia.standin.tower

import android.bluetooth.BluetoothGattCharacteristic
import com.dalravia.sdk.Helpers.ByteArray
import com.dalravia.sdk.Helpers.split
import com.dalravia.sdk.Helpers.toHexString
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.Models.BlinkSession
import com.dalravia.standin.backend.TowerKeys
import com.google.iot.cbor.CborByteString
import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.welie.blessed.SimulatedDevice
import com.welie.blessed.SimulatedLink
import com.welie.blessed.SimulatedRadio
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * The tower stand-in: a [SimulatedDevice] with lockers, an event log and sync counters.
 *
 * Usage:
 * ```
 * val tower = StandInTower("00112233AABBCCDD", "Lobby", "1.4.2", Locker(1, type = 1), Locker(2, type = 2))
 * tower.register()            // in range; SimulatedRadio.reset() (or unregister()) after the test
 * ...                         // drive the SDK; assert on tower.lockers, tower.events, tower.syncCommandStart ...
 * ```
 *
 * Advertisement (56 bytes, read by BLECommunicator.handleManufacturerData from the raw scan record):
 * ```
 *  0..2   02 01 06                      flags (LE general discoverable, no BR/EDR)
 *  3..20  11 07 <UART service UUID>     complete list of 128-bit service UUIDs (little-endian)
 * 21..24  22 FF FF FF                   manufacturer data, company id 0xFFFF (the SIG's test id)
 * 25..27  firmware                      three bytes, "1.4.2" -> 01 04 02
 * 28..31  00 00 00 00                   reserved
 * 32..39  tower id                      8 bytes
 * 40..55  tower name                    16 bytes UTF-8, zero-padded
 * ```
 * GATT: the UART service with RX (6E400002, write without response: the SDK's frames) and TX
 * (6E400003, notify: the tower's replies).
 *
 * Framing. RX frames are "D9D9F7" + a CBOR byte string holding a CBOR map; they may arrive in
 * several writes and are reassembled. Each reply is a CBOR byte string holding the reply map, sent
 * in notifications of at most the link's maxNotificationLength bytes.
 *
 * Protocol (see TowerProtocol for each command): a RequestSession opens the backend's session token
 * with TowerKeys and is answered by GrantSession; wrapped commands are answered wrapped. The session
 * ends with TerminateSession, a new RequestSession, or its token's expiry; it outlives a
 * dropped link (the SDK keeps its session when it reconnects to the same tower). Errors:
 *  - no session on the tower, or another session id: an unwrapped SessionError 202
 *    (AUTH_NO_SESSION), the one form the SDK can read without session keys;
 *  - bad session token: SessionError 201 (107 when it expired); inner MAC failure: SessionError 201;
 *  - errors inside a session (missing item 102, locker not found 502, no last opened 504, busy 510,
 *    bad sync push 207/508): a wrapped ERROR packet (ErrorPacketInnerEnvelope).
 *
 * Sync counters. Events are indexed from 0 in [events]. [syncEventStart] is the first event not yet
 * marked seen, [syncEventCount] the events from there to the end; SyncPull does not move them,
 * MarkSeenEvents(n) marks the events before n as seen, ResetEventCounter(n) sets the start to n.
 * [syncCommandStart] is the index of the next backend command the tower expects; SyncPush applies
 * the commands of a batch from that index on (earlier ones were applied already and are skipped)
 * and refuses a batch that starts after it (508).
 *
 * Threads: the radio calls the device on the central's Handler (the main looper under Robolectric);
 * the state is meant to be read and changed on that thread too.
 */
class StandInTower(
    towerIdHex: String,
    name: String,
    firmware: String,
    vararg lockers: Locker,
    override val address: String = addressFor(towerIdHex),
) : SimulatedDevice {

    companion object {
        val UART_SERVICE: UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
        val RX: UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")
        val TX: UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")

        /** The fixed prefix of every frame the SDK writes (the CBOR self-describe tag). */
        val FRAME_START: ByteArray = ByteArray("D9D9F7")

        /** 0xFFFF: the company id the Bluetooth SIG reserves for tests. */
        const val COMPANY_ID = 0xFFFF

        /** "D0:" + the last five bytes of the tower id, e.g. D0:33:AA:BB:CC:DD. */
        fun addressFor(towerIdHex: String): String {
            val id = TowerKeys.normalizeTowerId(towerIdHex)
            return "D0:" + id.takeLast(10).chunked(2).joinToString(":")
        }
    }

    val towerIdHex: String = TowerKeys.normalizeTowerId(towerIdHex)
    val towerId: ByteArray = ByteArray(this.towerIdHex)

    init {
        require(towerId.size == 8) { "A tower id is 8 bytes (16 hex characters), got ${this.towerIdHex}" }
        require(lockers.map { it.id }.toSet().size == lockers.size) { "Locker ids must be unique" }
    }

    /** The advertised name (at most 16 UTF-8 bytes); a change is advertised again at once. */
    var name: String = checkName(name)
        set(value) {
            field = checkName(value)
            readvertise()
        }

    /** "major.minor.patch", each part 0..127 (the SDK prints the advertised bytes as signed). */
    var firmware: String = checkFirmware(firmware)
        set(value) {
            field = checkFirmware(value)
            readvertise()
        }

    /** The lockers, in ascending id order (the order CheckAllLockerDoors reports). */
    val lockers: List<Locker> = lockers.sortedBy { it.id }

    fun locker(id: Int): Locker = lockers.firstOrNull { it.id == id } ?: throw IllegalArgumentException("No locker $id")

    override var rssi: Int = -60

    /** Set false to make connection attempts fail. */
    override var acceptsConnections: Boolean = true

    /** The next this many SyncPulls are answered with error 510 (SYS_SYNC_BUSY). */
    var busyPulls: Int = 0

    /** At most this many events go into one SyncEvents batch. */
    var pullBatchSize: Int = 5

    /** Added to the tower's clock, in seconds; e.g. 3600 makes a fresh 600 s session token look expired. */
    var clockSkewSeconds: Long = 0

    // ---- state the protocol changes --------------------------------------------------------------

    internal val eventLog = mutableListOf<TowerEvent>()
    internal val applied = mutableListOf<CborMap>()
    internal val requestLog = mutableListOf<String>()
    internal var session: TowerSession? = null
    internal var lastOpened: Locker? = null

    /** The event log, oldest first; each event's index is its position. */
    val events: List<TowerEvent> get() = eventLog.toList()

    /** First event not yet marked seen. */
    var syncEventStart: Int = 0
        internal set

    /** Events from [syncEventStart] to the end of the log. */
    val syncEventCount: Int get() = (eventLog.size - syncEventStart).coerceAtLeast(0)

    /** Index of the next backend command the tower expects in a SyncPush. */
    var syncCommandStart: Int = 0
        internal set

    /** Backend or raw configuration commands applied so far (their CBOR maps), oldest first. */
    val appliedCommands: List<CborMap> get() = applied.toList()

    /** The request types received, oldest first, e.g. "REQUEST_SESSION", "FIND_AVAILABLE_LOCKERS". */
    val requests: List<String> get() = requestLog.toList()

    /** The locker the last open (or reopen) acted on, if any. */
    val lastOpenedLocker: Locker? get() = lastOpened

    /** The current session's id, or null when there is none. */
    val sessionId: ByteArray? get() = session?.id?.copyOf()

    /** The claims of the current session's token (e.g. "locker_pickup"), or null. */
    val sessionClaims: List<String>? get() = session?.claims

    /** True while a central is connected. */
    val isConnected: Boolean get() = link != null

    /** Appends an event of the tower's own (e.g. a door closed by hand) to the log. */
    fun logEvent(type: PacketType, fields: Map<CborObject, CborObject> = emptyMap()): TowerEvent =
        protocol.logEvent(type, fields)

    /** Closes a locker's door, as a user pushing it shut. */
    fun closeDoor(lockerId: Int) {
        locker(lockerId).doorOpen = false
    }

    // ---- radio -----------------------------------------------------------------------------------

    private val protocol = TowerProtocol(this)
    private var link: SimulatedLink? = null
    private var rxBuffer = ByteArray(0)
    private var registered = false

    /** Puts the tower in range of the simulated radio. */
    fun register() {
        SimulatedRadio.register(this)
        registered = true
    }

    /** Takes the tower out of range; an open link drops. */
    fun unregister() {
        registered = false
        SimulatedRadio.unregister(this)
    }

    /** Drops the link from the tower's side, as when the tower resets its radio. */
    fun dropLink() {
        link?.disconnect()
    }

    override val advertisement: ByteArray
        get() {
            val flags = byteArrayOf(0x02, 0x01, 0x06)
            val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(UART_SERVICE.leastSignificantBits).putLong(UART_SERVICE.mostSignificantBits).array()
            val services = byteArrayOf(17, 0x07) + uuid
            val data = ByteArray(2 + 3 + 4 + 8 + 16)
            data[0] = (COMPANY_ID and 0xFF).toByte()
            data[1] = (COMPANY_ID shr 8).toByte()
            firmware.split('.').map { it.toInt().toByte() }.toByteArray().copyInto(data, 2)
            towerId.copyInto(data, 9)
            name.encodeToByteArray().copyInto(data, 17)
            val manufacturer = byteArrayOf((1 + data.size).toByte(), 0xFF.toByte()) + data
            return flags + services + manufacturer
        }

    override val gattServices: Map<UUID, Map<UUID, Int>>
        get() = mapOf(
            UART_SERVICE to mapOf(
                RX to BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                TX to BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            )
        )

    override fun onConnected(link: SimulatedLink) {
        this.link = link
        rxBuffer = ByteArray(0)
    }

    override fun onDisconnected() {
        link = null
        rxBuffer = ByteArray(0)
        // The session outlives the link, as the SDK expects when it reconnects with its session.
    }

    override fun onWrite(characteristic: UUID, value: ByteArray) {
        if (characteristic != RX) return
        rxBuffer += value
        while (true) {
            val frame = nextFrame() ?: break
            val reply = try {
                protocol.handle(CborMap.createFromCborByteArray(frame))
            } catch (e: Exception) {
                protocol.sessionError(108) // MSG_CBOR_INVALID
            }
            send(reply)
        }
    }

    /** Takes one complete frame's map bytes off the RX buffer, or returns null when more bytes are due. */
    private fun nextFrame(): ByteArray? {
        // Resynchronise on the start marker: bytes before it belong to no frame.
        while (rxBuffer.isNotEmpty() && !startsWithMarkerPrefix(rxBuffer)) rxBuffer = rxBuffer.copyOfRange(1, rxBuffer.size)
        if (rxBuffer.size < FRAME_START.size + 1) return null
        val initial = rxBuffer[FRAME_START.size].toInt() and 0xFF
        val info = initial and 0x1F
        val headerLength = when {
            initial shr 5 != 2 -> -1 // not a byte string
            info < 24 -> 1
            info == 24 -> 2
            info == 25 -> 3
            info == 26 -> 5
            else -> -1
        }
        if (headerLength < 0) {
            // Not a frame: drop the marker and answer as a real tower would, with a CBOR error.
            rxBuffer = rxBuffer.copyOfRange(FRAME_START.size, rxBuffer.size)
            send(protocol.sessionError(108))
            return null
        }
        val start = FRAME_START.size + headerLength
        if (rxBuffer.size < start) return null
        var length = if (info < 24) info.toLong() else 0L
        for (i in FRAME_START.size + 1 until start) length = (length shl 8) or (rxBuffer[i].toLong() and 0xFF)
        if (rxBuffer.size < start + length) return null
        val frame = rxBuffer.copyOfRange(start, (start + length).toInt())
        rxBuffer = rxBuffer.copyOfRange((start + length).toInt(), rxBuffer.size)
        return frame
    }

    private fun startsWithMarkerPrefix(bytes: ByteArray): Boolean =
        (0 until minOf(bytes.size, FRAME_START.size)).all { bytes[it] == FRAME_START[it] }

    /** Sends a reply map as one CBOR byte string, in notifications of at most maxNotificationLength bytes. */
    private fun send(reply: CborMap) {
        val link = link ?: return
        val bytes = CborByteString.create(reply.toCborByteArray()).toCborByteArray()
        bytes.split(link.maxNotificationLength).forEach { link.notify(TX, it) }
    }

    internal fun readvertise() {
        if (registered) SimulatedRadio.advertise(this)
    }

    private fun checkName(name: String): String {
        require(name.encodeToByteArray().size <= 16) { "A tower name takes at most 16 UTF-8 bytes: '$name'" }
        return name
    }

    private fun checkFirmware(firmware: String): String {
        val parts = firmware.split('.')
        require(parts.size == 3 && parts.all { it.toIntOrNull() in 0..127 }) { "Firmware must be a.b.c with parts 0..127: '$firmware'" }
        return firmware
    }

    override fun toString(): String = "StandInTower($towerIdHex '$name' fw $firmware at $address, ${lockers.size} lockers)"
}

/** The tower's side of one Blink session: the SDK's BlinkSession with the keys both ends derived. */
internal class TowerSession(
    val id: ByteArray,
    val blink: BlinkSession,
    val claims: List<String>,
    val clientId: String,
    val expiresAt: Long,
) {
    /** The sequence number of the last request answered. */
    var lastSequence: Int = 1

    override fun toString(): String = "TowerSession(${id.toHexString()}, $claims)"
}
