// Stands in for the BLE library (package com.welie.blessed), which is served only from a registry
// this build cannot reach. Written for this project from its callers, in stubs/blessed; it works
// over the simulated radio described in SimulatedRadio.kt.
package com.welie.blessed

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.util.Log
import java.util.Collections
import java.util.UUID

/**
 * A remote device as one central sees it. The central makes one per address, when a scan first
 * reports it. GATT operations return false when they cannot be queued (no connection, unknown
 * characteristic, missing property, value too long); queued ones run in order on the central's
 * Handler.
 */
class BluetoothPeripheral internal constructor(
    private val central: BluetoothCentralManager,
    val address: String
) {
    @Volatile
    var state: ConnectionState = ConnectionState.DISCONNECTED
        private set

    // Set while connected; holds the discovered services, MTU and notification state.
    @Volatile
    private var link: RadioLink? = null

    // Set while a connection attempt is pending; a cancelled attempt no longer matches.
    private var attempt: Any? = null

    fun getService(serviceUUID: UUID): BluetoothGattService? =
        link?.services?.firstOrNull { it.uuid == serviceUUID }

    fun getCharacteristic(serviceUUID: UUID, characteristicUUID: UUID): BluetoothGattCharacteristic? =
        getService(serviceUUID)?.getCharacteristic(characteristicUUID)

    /** Asks for an ATT MTU of [mtu]; the link settles on it, kept within 23..517. */
    fun requestMtu(mtu: Int): Boolean {
        val link = link ?: return false
        link.post { link.mtu = mtu.coerceIn(DEFAULT_MTU, MAX_MTU) }
        return true
    }

    fun setNotify(serviceUUID: UUID, characteristicUUID: UUID, enable: Boolean): Boolean {
        val link = link ?: return false
        val characteristic = getCharacteristic(serviceUUID, characteristicUUID) ?: return false
        if (characteristic.properties and SimulatedRadio.NOTIFY_OR_INDICATE == 0) return false
        link.post {
            if (enable) link.notifying.add(characteristicUUID) else link.notifying.remove(characteristicUUID)
        }
        return true
    }

    /** The value, or the failure with an empty value, comes back through onCharacteristicUpdate. */
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
        val link = link ?: return false
        val target = link.find(characteristic) ?: return false
        if (target.properties and BluetoothGattCharacteristic.PROPERTY_READ == 0) return false
        link.post {
            val value = link.device.onRead(target.uuid)
            val status = if (value != null) GattStatus.SUCCESS else GattStatus.READ_NOT_PERMITTED
            link.callback.onCharacteristicUpdate(this, value?.copyOf() ?: ByteArray(0), target, status)
        }
        return true
    }

    /** The longest value one write of [writeType] can carry: the current ATT MTU minus 3. */
    fun getMaximumWriteValueLength(writeType: WriteType): Int =
        (link?.mtu ?: DEFAULT_MTU) - ATT_HEADER_LENGTH

    fun writeCharacteristic(characteristic: BluetoothGattCharacteristic, value: ByteArray, writeType: WriteType): Boolean {
        val link = link ?: return false
        val target = link.find(characteristic) ?: return false
        if (target.properties and writeType.property == 0) return false
        val maximum = getMaximumWriteValueLength(writeType)
        if (value.size > maximum) {
            Log.w(TAG, "Write of ${value.size} bytes to ${target.uuid} refused: at most $maximum fit in one $writeType write")
            return false
        }
        val copy = value.copyOf()
        link.post { link.device.onWrite(target.uuid, copy) }
        return true
    }

    override fun toString(): String = "BluetoothPeripheral($address, $state)"

    internal fun connect(callback: BluetoothPeripheralCallback) {
        val attempt = Any()
        synchronized(SimulatedRadio.lock) {
            if (state != ConnectionState.DISCONNECTED) return
            this.attempt = attempt
            state = ConnectionState.CONNECTING
        }
        central.handler.post {
            val device = SimulatedRadio.deviceAt(address)
            // Device code is asked outside the lock.
            val accepts = device?.acceptsConnections ?: false
            val table = device?.gattServices ?: emptyMap()
            val link = synchronized(SimulatedRadio.lock) {
                if (this.attempt !== attempt) return@post
                this.attempt = null
                val opened = device?.let { SimulatedRadio.openLink(this, it, callback, accepts, table) }
                this.link = opened
                state = if (opened != null) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
                opened
            }
            if (link == null) {
                central.callback.onConnectionFailed(this, HciStatus.CONNECTION_FAILED_ESTABLISHMENT)
                return@post
            }
            link.device.onConnected(link)
            if (!link.isOpen) return@post
            central.callback.onConnectedPeripheral(this)
            // Posted after whatever onConnectedPeripheral queued, e.g. an MTU request or setNotify.
            link.post { callback.onServicesDiscovered(this) }
        }
    }

    internal fun cancelConnection() {
        synchronized(SimulatedRadio.lock) {
            val link = link
            if (link != null) {
                link.close(HciStatus.CONNECTION_TERMINATED_BY_LOCAL_HOST)
            } else if (attempt != null) {
                attempt = null
                state = ConnectionState.DISCONNECTED
                central.handler.post {
                    central.callback.onDisconnectedPeripheral(this, HciStatus.CONNECTION_TERMINATED_BY_LOCAL_HOST)
                }
            }
        }
    }

    /** Call with the radio lock held. */
    internal fun linkClosed(link: RadioLink) {
        if (this.link === link) {
            this.link = null
            state = ConnectionState.DISCONNECTED
        }
    }

    internal val handler get() = central.handler

    internal val centralCallback get() = central.callback

    private companion object {
        const val TAG = "BluetoothPeripheral"
        const val DEFAULT_MTU = 23
        const val MAX_MTU = 517
        const val ATT_HEADER_LENGTH = 3
    }
}

/** The [SimulatedLink] of one connection, and the state the peripheral keeps for it. */
internal class RadioLink(
    val peripheral: BluetoothPeripheral,
    val device: SimulatedDevice,
    val callback: BluetoothPeripheralCallback,
    val services: List<BluetoothGattService>
) : SimulatedLink {
    @Volatile
    var isOpen = true
        private set

    @Volatile
    var mtu = 23

    val notifying: MutableSet<UUID> = Collections.synchronizedSet(HashSet())

    override val maxNotificationLength: Int
        get() = mtu - 3

    override fun notify(characteristic: UUID, value: ByteArray): Boolean {
        val target = services.firstNotNullOfOrNull { it.getCharacteristic(characteristic) }
        require(target != null && target.properties and SimulatedRadio.NOTIFY_OR_INDICATE != 0) {
            "$characteristic is not a notifying characteristic of ${device.address}"
        }
        val maximum = maxNotificationLength
        require(value.size <= maximum) {
            "Notification of ${value.size} bytes exceeds the $maximum the MTU allows; split it"
        }
        if (!isOpen || characteristic !in notifying) return false
        val copy = value.copyOf()
        post { callback.onCharacteristicUpdate(peripheral, copy, target, GattStatus.SUCCESS) }
        return true
    }

    override fun disconnect() {
        close(HciStatus.REMOTE_USER_TERMINATED_CONNECTION)
    }

    fun close(status: HciStatus) {
        synchronized(SimulatedRadio.lock) {
            if (!isOpen) return
            isOpen = false
            peripheral.linkClosed(this)
            SimulatedRadio.linkClosed(this)
        }
        peripheral.handler.post {
            device.onDisconnected()
            peripheral.centralCallback.onDisconnectedPeripheral(peripheral, status)
        }
    }

    /** Runs [operation] on the central's Handler, unless the link has closed by then. */
    fun post(operation: () -> Unit) {
        peripheral.handler.post {
            if (isOpen) operation()
        }
    }

    /** This connection's own object for [characteristic], which may come from an earlier one. */
    fun find(characteristic: BluetoothGattCharacteristic): BluetoothGattCharacteristic? {
        val serviceUuid = characteristic.service?.uuid
        return services
            .filter { serviceUuid == null || it.uuid == serviceUuid }
            .firstNotNullOfOrNull { it.getCharacteristic(characteristic.uuid) }
    }
}
