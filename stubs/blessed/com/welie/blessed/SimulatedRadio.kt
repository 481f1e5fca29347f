// Stands in for the BLE library (package com.welie.blessed), which is served only from a registry
// this build cannot reach. Written for this project from its callers, in stubs/blessed; it does the
// library's work over a simulated radio instead of Android's Bluetooth stack. This file holds the
// API that simulated devices (such as the tower stand-in) code against.
package com.welie.blessed

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import java.util.UUID

/**
 * The simulated radio: devices register here, and every [BluetoothCentralManager] scans and
 * connects to them through it.
 *
 * How a device takes part
 * 1. Implement [SimulatedDevice] and call `SimulatedRadio.register(device)`. From then on it is in
 *    range until `SimulatedRadio.unregister(device)`.
 * 2. Scanning. A scanning central reports the device when its scan starts, when the device is
 *    registered during the scan, and again at each `SimulatedRadio.advertise(device)`. Each report
 *    is a real `ScanResult` whose `ScanRecord` is parsed from [SimulatedDevice.advertisement] and
 *    whose RSSI is [SimulatedDevice.rssi], both read at that moment. The central's service UUID
 *    filter is matched against the service UUIDs parsed from those bytes (an empty filter matches
 *    every device), so a device is found only by the UUIDs its advertisement carries.
 * 3. Connecting. The attempt fails (central gets onConnectionFailed with
 *    [HciStatus.CONNECTION_FAILED_ESTABLISHMENT]) when the device is not registered, when
 *    [SimulatedDevice.acceptsConnections] is false, or when the device already has a link (a device
 *    takes one connection at a time). Otherwise the device gets [SimulatedDevice.onConnected] with a
 *    new [SimulatedLink], the central discovers [SimulatedDevice.gattServices] as real
 *    `BluetoothGattService`/`BluetoothGattCharacteristic` objects, then reports onConnectedPeripheral
 *    (services are already readable there) and, after any operations queued from that callback,
 *    onServicesDiscovered.
 * 4. GATT. The link starts at the default ATT MTU of 23 until the central requests a larger one
 *    (23..517). A write without response of at most MTU - 3 bytes reaches
 *    [SimulatedDevice.onWrite]; a read asks [SimulatedDevice.onRead]. The device sends
 *    notifications with [SimulatedLink.notify]; they reach the central only after it enabled them
 *    with setNotify.
 * 5. Disconnecting. Whichever side ends the link, the device gets [SimulatedDevice.onDisconnected]
 *    and the central onDisconnectedPeripheral, with [HciStatus.CONNECTION_TERMINATED_BY_LOCAL_HOST]
 *    for the central's cancelConnection, [HciStatus.REMOTE_USER_TERMINATED_CONNECTION] for
 *    [SimulatedLink.disconnect], and [HciStatus.CONNECTION_TIMEOUT] when a connected device is
 *    unregistered (it went out of range). The peripheral's state is DISCONNECTED at once; the
 *    callbacks follow. A link once closed stays closed: a reconnection hands the device a new one.
 *
 * Threads: every callback, of the device and of the central's callbacks alike, runs in a task
 * posted to the Handler given to the [BluetoothCentralManager] that holds the link, never inline in
 * the call that caused it, and operations run in the order they were requested. Under Robolectric
 * a test drives the exchange with `shadowOf(getMainLooper()).idle()`. The functions below and those
 * of [SimulatedLink] may be called from any thread.
 *
 * The radio is process-wide: a test should call [reset] when it ends.
 */
object SimulatedRadio {
    internal val lock = Any()

    private val devices = LinkedHashMap<String, SimulatedDevice>()
    private val scanners = LinkedHashSet<BluetoothCentralManager>()
    private val links = HashMap<String, RadioLink>()

    /**
     * Puts [device] in range and reports it to the centrals scanning now. Throws
     * IllegalArgumentException for an address that is not an upper-case "AA:BB:CC:DD:EE:FF", and
     * IllegalStateException when a device with that address is already registered.
     */
    fun register(device: SimulatedDevice) {
        val address = device.address
        require(BluetoothAdapter.checkBluetoothAddress(address)) {
            "Simulated device address must look like AA:BB:CC:DD:EE:FF (upper case), got $address"
        }
        val listeners = synchronized(lock) {
            check(!devices.containsKey(address)) { "A simulated device with address $address is already registered" }
            devices[address] = device
            scanners.toList()
        }
        listeners.forEach { it.advertisementReceived(device) }
    }

    /** Takes [device] out of range; an open link to it drops with [HciStatus.CONNECTION_TIMEOUT]. */
    fun unregister(device: SimulatedDevice) {
        synchronized(lock) {
            if (devices[device.address] !== device) return
            devices.remove(device.address)
            links[device.address]?.close(HciStatus.CONNECTION_TIMEOUT)
        }
    }

    /** Reports [device] once more to every scanning central, e.g. after its advertisement changed. */
    fun advertise(device: SimulatedDevice) {
        val listeners = synchronized(lock) {
            if (devices[device.address] !== device) return
            scanners.toList()
        }
        listeners.forEach { it.advertisementReceived(device) }
    }

    /** Unregisters every device and forgets every scanning central. */
    fun reset() {
        synchronized(lock) {
            devices.values.toList().forEach { unregister(it) }
            scanners.clear()
        }
    }

    /** Starts reporting to [central]; returns the devices in range now. */
    internal fun startScan(central: BluetoothCentralManager): List<SimulatedDevice> = synchronized(lock) {
        scanners.add(central)
        devices.values.toList()
    }

    internal fun stopScan(central: BluetoothCentralManager) {
        synchronized(lock) { scanners.remove(central) }
    }

    internal fun deviceAt(address: String): SimulatedDevice? = synchronized(lock) { devices[address] }

    /**
     * Opens a link to [device] for [peripheral] if the device is still registered and free, or
     * returns null. [accepts] and [table] are the device's answers, read by the caller outside the
     * lock. Call with [lock] held.
     */
    internal fun openLink(
        peripheral: BluetoothPeripheral,
        device: SimulatedDevice,
        callback: BluetoothPeripheralCallback,
        accepts: Boolean,
        table: Map<UUID, Map<UUID, Int>>
    ): RadioLink? {
        if (!accepts || devices[device.address] !== device || links.containsKey(device.address)) return null
        val link = RadioLink(peripheral, device, callback, discoverServices(table))
        links[device.address] = link
        return link
    }

    /** Call with [lock] held. */
    internal fun linkClosed(link: RadioLink) {
        if (links[link.device.address] === link) {
            links.remove(link.device.address)
        }
    }

    private val clientCharacteristicConfiguration = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")

    private fun discoverServices(table: Map<UUID, Map<UUID, Int>>): List<BluetoothGattService> =
        table.map { (serviceUuid, characteristics) ->
            BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                characteristics.forEach { (uuid, properties) ->
                    // A client learns properties, not permissions, so these stay 0 as on a phone.
                    val characteristic = BluetoothGattCharacteristic(uuid, properties, 0)
                    if (properties and NOTIFY_OR_INDICATE != 0) {
                        characteristic.addDescriptor(BluetoothGattDescriptor(clientCharacteristicConfiguration, 0))
                    }
                    addCharacteristic(characteristic)
                }
            }
        }

    internal const val NOTIFY_OR_INDICATE =
        BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_INDICATE
}

/** A device on the simulated radio; see [SimulatedRadio] for the whole exchange. */
interface SimulatedDevice {
    /** The Bluetooth address, upper case, e.g. "C0:FF:EE:00:00:01"; the peripheral's address too. */
    val address: String

    /**
     * The raw advertising data as sent over the air: AD structures (length, type, data), with the
     * scan response appended if there is one. Read at each report.
     */
    val advertisement: ByteArray

    /** Signal strength in dBm, put in each scan result. */
    val rssi: Int

    /**
     * The GATT table: service UUID to (characteristic UUID to `BluetoothGattCharacteristic.PROPERTY_*`
     * flags). Reads need PROPERTY_READ, the central's writes PROPERTY_WRITE_NO_RESPONSE, and
     * notifications PROPERTY_NOTIFY or PROPERTY_INDICATE. Read at each connection.
     */
    val gattServices: Map<UUID, Map<UUID, Int>>

    /** While false, connection attempts fail; override with a `var` to switch it from a test. */
    val acceptsConnections: Boolean
        get() = true

    /** A central connected; keep [link] to notify or disconnect. */
    fun onConnected(link: SimulatedLink)

    /** The central wrote [value] to [characteristic]. */
    fun onWrite(characteristic: UUID, value: ByteArray)

    /** The central reads [characteristic]; null fails the read with [GattStatus.READ_NOT_PERMITTED]. */
    fun onRead(characteristic: UUID): ByteArray? = null

    /** The link ended, from either side. */
    fun onDisconnected()
}

/** One connection between a central and a [SimulatedDevice]. */
interface SimulatedLink {
    /** The longest value one notification can carry: the negotiated ATT MTU minus 3. */
    val maxNotificationLength: Int

    /**
     * Sends [value] as a notification of [characteristic]. Returns false, sending nothing, when the
     * link is closed or the central has not enabled notifications on it. Throws
     * IllegalArgumentException when the characteristic is not in the GATT table with
     * PROPERTY_NOTIFY or PROPERTY_INDICATE, or when [value] is longer than [maxNotificationLength]
     * (split longer data over several notifications).
     */
    fun notify(characteristic: UUID, value: ByteArray): Boolean

    /** Ends the link from the device's side. */
    fun disconnect()
}
