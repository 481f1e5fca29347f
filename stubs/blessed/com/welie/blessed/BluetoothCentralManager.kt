// Stands in for the BLE library (package com.welie.blessed), which is served only from a registry
// this build cannot reach. Written for this project from its callers, in stubs/blessed; it works
// over the simulated radio described in SimulatedRadio.kt.
package com.welie.blessed

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.SystemClock
import java.util.UUID

/**
 * Scans for and connects to devices on the [SimulatedRadio]. Every callback, to [callback] and to
 * the peripherals' callbacks, is posted to [handler].
 */
class BluetoothCentralManager(
    context: Context,
    internal val callback: BluetoothCentralManagerCallback,
    internal val handler: Handler
) {
    // Makes the BluetoothDevice of each scan result.
    private val adapter: BluetoothAdapter by lazy {
        checkNotNull(context.getSystemService(BluetoothManager::class.java)?.adapter) { "No Bluetooth adapter available" }
    }

    // One peripheral per address, made when a scan first reports it. Guarded by the radio lock.
    private val peripherals = LinkedHashMap<String, BluetoothPeripheral>()

    // The service UUIDs scanned for, or null when not scanning. Guarded by the radio lock.
    private var scanFilter: Set<UUID>? = null

    // Changes at each scan start and stop, so results posted for an earlier scan are dropped.
    private var scanSession = 0

    val connectedPeripherals: List<BluetoothPeripheral>
        get() = synchronized(SimulatedRadio.lock) {
            peripherals.values.filter { it.state == ConnectionState.CONNECTED }
        }

    /**
     * Reports, through onDiscoveredPeripheral, each device whose advertisement carries one of
     * [serviceUUIDs] (any device if empty), until [stopScan]. A new call replaces the filter.
     */
    fun scanForPeripheralsWithServices(serviceUUIDs: Array<UUID>) {
        val devices = synchronized(SimulatedRadio.lock) {
            scanFilter = serviceUUIDs.toSet()
            scanSession++
            SimulatedRadio.startScan(this)
        }
        devices.forEach { advertisementReceived(it) }
    }

    fun stopScan() {
        synchronized(SimulatedRadio.lock) {
            scanFilter = null
            scanSession++
            SimulatedRadio.stopScan(this)
        }
    }

    /**
     * Connects unless [peripheral] is already connecting or connected; the outcome comes as
     * onConnectedPeripheral or onConnectionFailed, and GATT results go to [peripheralCallback].
     */
    fun connectPeripheral(peripheral: BluetoothPeripheral, peripheralCallback: BluetoothPeripheralCallback) {
        peripheral.connect(peripheralCallback)
    }

    /** Ends a connection or a pending attempt; onDisconnectedPeripheral follows. */
    fun cancelConnection(peripheral: BluetoothPeripheral) {
        peripheral.cancelConnection()
    }

    /** One advertising event of [device], heard while this central may be scanning. */
    internal fun advertisementReceived(device: SimulatedDevice) {
        // Device code is asked outside the lock.
        val address = device.address
        val bytes = device.advertisement.copyOf()
        val rssi = device.rssi
        val record = parseScanRecord(bytes)
        synchronized(SimulatedRadio.lock) {
            val filter = scanFilter ?: return
            val advertised = record?.serviceUuids.orEmpty().map { it.uuid }
            if (filter.isNotEmpty() && advertised.none { it in filter }) return
            val session = scanSession
            val peripheral = peripherals.getOrPut(address) { BluetoothPeripheral(this, address) }
            val result = ScanResult(
                adapter.getRemoteDevice(address),
                LEGACY_CONNECTABLE_SCANNABLE,
                PHY_LE_1M,
                ScanResult.PHY_UNUSED,
                ScanResult.SID_NOT_PRESENT,
                ScanResult.TX_POWER_NOT_PRESENT,
                rssi,
                ScanResult.PERIODIC_INTERVAL_NOT_PRESENT,
                record,
                SystemClock.elapsedRealtimeNanos()
            )
            handler.post {
                val current = synchronized(SimulatedRadio.lock) { scanSession == session }
                if (current) callback.onDiscoveredPeripheral(peripheral, result)
            }
        }
    }

    private companion object {
        // Event type of a legacy ADV_IND: connectable (bit 0), scannable (bit 1), legacy (bit 4),
        // data complete (bits 5-6 zero).
        const val LEGACY_CONNECTABLE_SCANNABLE = 0x13
        const val PHY_LE_1M = 1

        // ScanRecord.parseFromBytes is outside the public SDK, so it is reached by reflection.
        private val parseFromBytes = ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java)

        fun parseScanRecord(bytes: ByteArray): ScanRecord? = parseFromBytes.invoke(null, bytes) as ScanRecord?
    }
}
