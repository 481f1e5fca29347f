/*
 * Discovers, connects to and exchanges request/response packets with Bluetooth LE towers through a
 * BluetoothCentralManager. Scan results go to bluetoothCentralManagerCallback. It builds Tower
 * entries either from advertisement bytes or from a short "quick connection" that reads a
 * device-info characteristic, and reports them through towersDiscoveredHandler. connectToTower
 * first tears down every existing link. onConnectedPeripheral and
 * peripheralCallback.onServicesDiscovered then finish the connection, capture the rx/tx
 * characteristics and call connectionCompletedHandler. Packets pass through commandsQueue one at a
 * time, gated by canSendCommand. Notifications build up in receivedDataBuffer until they parse as
 * CBOR, and executeResponseHandler or the timeout job then reopens the gate for the next packet.
 * As a process lifecycle observer it can drop the tower link after going to background and
 * reconnect on return.
 */
package com.dalravia.sdk.BLE

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.iot.cbor.CborByteString
import com.google.iot.cbor.CborParseException
import com.dalravia.sdk.Helpers.ByteArray
import com.dalravia.sdk.Helpers.split
import com.dalravia.sdk.Helpers.toHexString
import com.dalravia.sdk.LuxerBlink.Packet
import com.dalravia.sdk.Models.Tower
import com.dalravia.sdk.Utils.HarborConstants
import com.dalravia.sdk.Utils.HarborLogger
import com.dalravia.sdk.Utils.TimeoutInSeconds
import com.dalravia.sdk.Utils.TowerType
import com.welie.blessed.BluetoothCentralManager
import com.welie.blessed.BluetoothCentralManagerCallback
import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.BluetoothPeripheralCallback
import com.welie.blessed.ConnectionState
import com.welie.blessed.GattStatus
import com.welie.blessed.HciStatus
import com.welie.blessed.WriteType
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * When central is omitted, one is built on the main looper and the instance registers itself as a
 * process lifecycle observer. An injected central skips that registration, so onStart/onStop are
 * never called.
 */
class BLECommunicator(context: Context,
                      private val logger: HarborLogger,
                      private var central: BluetoothCentralManager? = null
): DefaultLifecycleObserver {
    /**
     * Read-only view of uartServiceUUIDs, evaluated on each access.
     */
    val services: List<UUID>
        get() = uartServiceUUIDs

    /**
     * Outgoing packet chunks are written here without response in sendData.
     */
    val rxCharacteristicUUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")
    /**
     * Notifications on this characteristic are enabled in onConnectedPeripheral, and their values
     * feed receivedDataBuffer.
     */
    val txCharacteristicUUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")
    /**
     * Read only during quick connections. After its first two bytes, the value holds firmware, id
     * and name in the layout handleManufacturerData expects for non-HARBOR towers.
     */
    val deviceInfoCharacteristicUuid = UUID.fromString("6E400004-B5A3-F393-E0A9-E50E24DCCA9E")
    /**
     * Every characteristic lookup uses index 0, so setServiceIds must supply at least one id
     * before any peripheral reaches connection or service discovery.
     */
    var uartServiceUUIDs = emptyList<UUID>()
    /**
     * One-shot flag: the next scan result of any kind goes to dfuPeripheralFoundCompletion, and
     * the flag is then cleared.
     */
    var scanningForDFUPeripherals = false
    var towersDiscoveredHandler: ((List<Tower>) -> Unit)? = null

    var connectingTower: Tower? = null
    var connectedTower: Tower? = null
    /**
     * Set only inside the onStop sync callback and consumed by onStart to reconnect.
     */
    var connectedTowerBeforeGoingBackground: Tower? = null
    var connectionCompletedHandler: ((String?, Error?) -> Unit)? = null
    var dfuPeripheralFoundCompletion : ((peripheral: BluetoothPeripheral) -> Unit)? = null
    /**
     * Keyed by address. An entry means the link was opened only to read device info. It is removed
     * on failure, after the read, or by disconnectPeripherals.
     */
    var quickConnections = HashMap<String, BluetoothPeripheral>()
    /**
     * A single value shared by all quick connections, so the latest quick connection's RSSI is the
     * one reported when any of them finishes.
     */
    var rssiInQuickConnection = 0

    var discoveredPeripherals = mutableListOf<Tower>()
    /**
     * When false, handleManufacturerData ignores later advertisements from an address already
     * listed, so that tower's RSSI is not refreshed.
     */
    var allowDuplicateScan = false
    var rxCharacteristic: BluetoothGattCharacteristic? = null
    var txCharacteristic: BluetoothGattCharacteristic? = null
    /**
     * Grows with each notification until the bytes parse. It is emptied when a packet is sent,
     * when a response is handled and on timeout.
     */
    var receivedDataBuffer: ByteArray = ByteArray(0)

    /**
     * FIFO of packets waiting to be sent, each paired with the handler that will receive its
     * response.
     */
    val commandsQueue: LinkedBlockingQueue<Pair<Packet, (ByteArray?, GattStatus) -> BlinkHandlerResult>> =
        LinkedBlockingQueue()
    /**
     * True means no command is in flight. tryToSendNextCommand flips it to false atomically, so
     * only one caller starts a transmission.
     */
    val canSendCommand = AtomicBoolean(true)
    /**
     * The last packet transmitted, resent when its handler asks for a retry.
     */
    var packetHolder: Packet? = null
    var responseHandler: ((data: ByteArray?, status: GattStatus) -> BlinkHandlerResult)? = null


    var delegate: BLECommunicatorDelegate? = null
    var connectionDelegate: CommunicatorConnectionDelegate? = null
    var syncDelegate: CommunicatorSyncDelegate? = null
    /**
     * Context the response timeout runs in. When null, sendData starts no timeout.
     */
    var corutineContext: CoroutineContext? = Dispatchers.Main
    var timeoutJob: Job? = null

    val bluetoothCentralManagerCallback: BluetoothCentralManagerCallback = object : BluetoothCentralManagerCallback() {

        override fun onDiscoveredPeripheral(peripheral: BluetoothPeripheral, scanResult: ScanResult) {
            super.onDiscoveredPeripheral(peripheral, scanResult)
            // In DFU mode the first result wins, whatever it advertises.
            if (scanningForDFUPeripherals) {
                scanningForDFUPeripherals = false
                dfuPeripheralFoundCompletion?.invoke(peripheral)
                dfuPeripheralFoundCompletion = null
                return
            }

            // Advertisements that list no service UUIDs are ignored.
            val serviceUUIDs = scanResult.scanRecord?.serviceUuids?.map { it.uuid } ?: return
            if (serviceUUIDs.isEmpty()) { return }
            // The device must advertise at least one of the configured service ids.
            if (!serviceUUIDs.any { uartServiceUUIDs.contains(it) }) { return }

            // With manufacturer data present, the whole raw scan record is parsed using the HARBOR
            // byte offsets.
            val data = scanResult.scanRecord?.manufacturerSpecificData
            if (data != null && data.size() > 0) {
                 handleManufacturerData(scanResult.scanRecord?.bytes, peripheral, scanResult.rssi, TowerType.HARBOR)
                return
            }

            // A DFU-service advertiser is listed without firmware, name or id.
            if (serviceUUIDs.contains(UUID.fromString(HarborConstants.dfuServiceId))) {
                didDiscoverPeripheral(null, null, null, peripheral, scanResult.rssi, TowerType.DFU)
                return
            }

            // A device already read through a quick connection only gets its RSSI refreshed,
            // keeping the parsed details.
            val tower = discoveredPeripherals.firstOrNull{ it.peripheral.address == peripheral.address }
            if (tower != null) {
                didDiscoverPeripheral(tower.fwVersion, tower.towerName, tower.towerId, peripheral, scanResult.rssi, tower.towerType)
                return
            }

            // Otherwise one quick connection is opened per address. Further advertisements are
            // ignored while it is pending.
            if (!quickConnections.containsKey(peripheral.address)) {
                logger.debug("Creating a quick connection with ${peripheral.address}")
                quickConnections[peripheral.address] = peripheral
                rssiInQuickConnection = scanResult.rssi
                central!!.connectPeripheral(peripheral, peripheralCallback)
            }
        }

        override fun onConnectedPeripheral(peripheral: BluetoothPeripheral) {
            super.onConnectedPeripheral(peripheral)
            logger.info("[Callback] peripheral connected")

            val peripheralAddress = peripheral.address
            val connectingTowerAddress = connectingTower?.peripheral?.address
            // Quick connections pass here too and leave connectedTower as it is (null while
            // scanning); onServicesDiscovered uses that to tell them apart.
            if (peripheralAddress == connectingTowerAddress || quickConnections[peripheral.address] != null) {
                // Only the expected tower is promoted to connectedTower, and connectingTower is
                // cleared so the same promotion cannot happen twice.
                if (peripheralAddress == connectingTowerAddress) {
                    connectedTower = connectingTower
                    connectingTower = null
                }

                    if (peripheral.getService(uartServiceUUIDs[0]) != null) { // TODO: All the services should be searched not only 0
                        // With an MTU of 247, a write without response can carry up to 244 bytes,
                        // which raises the chunk size sendData uses.
                        peripheral.requestMtu(247) // TODO: Why is necessary to request an MTU?

                        // Enables notifications on the tx characteristic, whose updates arrive in
                        // onCharacteristicUpdate.
                        peripheral.setNotify(uartServiceUUIDs[0], txCharacteristicUUID, true)
                    }
                }
            }

        override fun onConnectionFailed(peripheral: BluetoothPeripheral, status: HciStatus) {
            super.onConnectionFailed(peripheral, status)
            val failError = Error("Failed to connect to peripheral")
            // A failed quick connection is forgotten and is not reported to connectToTower's handler.
            if (quickConnections.remove(peripheral.address) == null) connectionCompletedHandler?.invoke(null, failError)
            logger.error("[Callback] Central Manager did fail to connect to peripheral ${status.name}")
        }
        override fun onDisconnectedPeripheral(peripheral: BluetoothPeripheral, status: HciStatus) {
                super.onDisconnectedPeripheral(peripheral, status)
            logger.warning("[Callback] Central Manager did disconnect peripheral ${peripheral.address} due to $status")

            // Disconnects of other peripherals, such as quick connections cancelled after their
            // read, change nothing here.
            val towerAddressToClean = connectedTower?.peripheral?.address
            if (towerAddressToClean == peripheral.address) {
                connectionDelegate?.towerDisconnected(connectedTower)
                connectedTower = null
                connectionCompletedHandler = null
                logger.removeFromGlobalContext("towerId")
                logger.removeFromGlobalContext("firmwareVersion")
                logger.removeFromGlobalContext("sessionId")
            }
        }
    }

    init {
        if (central == null) {
            central = BluetoothCentralManager(context, bluetoothCentralManagerCallback, Handler(Looper.getMainLooper()))

            // Posted to the main looper because androidx lifecycle observers must be added on the
            // main thread.
            Handler(Looper.getMainLooper()).post {
                ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            }
        }
    }

    val peripheralCallback: BluetoothPeripheralCallback = object : BluetoothPeripheralCallback() {
        override fun onServicesDiscovered(peripheral: BluetoothPeripheral) {
            super.onServicesDiscovered(peripheral)
            logger.info("Service discovered for peripheral ${peripheral.address}")

            // A tower connection, or any peripheral not opened as a quick connection, takes this
            // branch. Only a quick connection made while no tower is connected goes on to read
            // device info.
            if (connectedTower != null || !quickConnections.containsKey(peripheral.address)) {
                rxCharacteristic = peripheral.getCharacteristic(uartServiceUUIDs[0], rxCharacteristicUUID)
                txCharacteristic = peripheral.getCharacteristic(uartServiceUUIDs[0], txCharacteristicUUID)

                val towerName = connectedTower?.towerName ?: "Unknown tower name"
                val towerId = connectedTower?.towerId?.toHexString() ?: "Unknown tower ID"
                val firmwareVersion = connectedTower?.fwVersion ?: "Unknown Firmware Version"
                logger.info("Connected to Tower:\nTower ID: $towerId\nTower Name: $towerName\nFirmware Version: $firmwareVersion")
                // Reports success with the tower name. The handler stays set until a disconnect
                // clears it.
                connectionCompletedHandler?.invoke(towerName, null)
                return
            }

            // The device info comes back through onCharacteristicUpdate.
            val characteristic = peripheral.getCharacteristic(uartServiceUUIDs[0], deviceInfoCharacteristicUuid)
            if (characteristic != null) {
                logger.info("Device Info Characteristic found")
                peripheral.readCharacteristic(characteristic)
            }
        }

        override fun onCharacteristicUpdate(peripheral: BluetoothPeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
            super.onCharacteristicUpdate(peripheral, value, characteristic, status)
            logger.info("Characteristic update, UUID: ${characteristic.uuid}")

            // Every update is treated as tower data except a device-info read made while no tower
            // is connected.
            if (connectedTower != null || characteristic.uuid != deviceInfoCharacteristicUuid) {
                receivedDataBuffer += value
                logger.debug("Value: ${value.toHexString()}")
                logger.debug("Received Data Buffer: ${receivedDataBuffer.toHexString()}")

                try {
                    // Parsing is used only as a completeness check. For example, with a response
                    // split over two notifications, the first attempt throws and returns, and the
                    // second appends the rest and parses.
                    CborByteString.createFromCborByteArray(receivedDataBuffer)
                } catch (e: CborParseException) {
                    logger.debug("Received data, CBOR byte string is invalid, error: $e")
                    return
                }
                // The buffer differs from value only when several notifications were combined.
                if (!receivedDataBuffer.contentEquals(value)) {
                    logger.debug("Now CBOR byte string is valid.")
                }

                logger.info("Received data, CBOR byte string is valid")
                executeResponseHandler(receivedDataBuffer, status)
                return
            }

            logger.info("Found characteristic: $deviceInfoCharacteristicUuid")
            logger.debug("With value: ${value.toHexString()}")
            quickConnections.remove(peripheral.address)
            // Drops the first two bytes. minOf keeps the range valid for values shorter than two
            // bytes, and values too short for the layout then fail inside handleManufacturerData's
            // catch.
            handleManufacturerData(value.copyOfRange(minOf(2, value.size), value.size), peripheral, rssiInQuickConnection, TowerType.BLINK_SERVER)
            // The link is closed once the info is read, and the tower is connected later through
            // connectToTower.
            central!!.cancelConnection(peripheral) // TODO: We should do it through the interactor
        }
    }

    /**
     * Replaces an entry with the same address in place, keeping its position, or appends a new
     * one. The handler receives the live list, not a copy.
     */
    fun didDiscoverPeripheral(fwVersion: String?, towerName: String?, towerId: ByteArray?, peripheral: BluetoothPeripheral, rssi: Int, towerType: TowerType) {
        logger.info("We CAN connect with device")
        logger.info("Type: $towerType \nFirmware: $fwVersion \nId: ${towerId?.toHexString()}) \nName:$towerName")
        val peripheralIndex = discoveredPeripherals.indexOfFirst({ it.peripheral.address == peripheral.address })
        if (peripheralIndex >= 0) {
            discoveredPeripherals[peripheralIndex] = Tower(fwVersion, towerId, towerName, peripheral, rssi, towerType)
        } else {
            discoveredPeripherals.add(Tower(fwVersion, towerId, towerName, peripheral, rssi, towerType))
        }
        towersDiscoveredHandler?.invoke(discoveredPeripherals)
        logger.info("Peripheral discovered")
    }

    /**
     * Cancels the pending timeout, empties the buffer and calls the in-flight handler. If that
     * handler asks for a retry, packetHolder is resent after its delay while canSendCommand stays
     * false, so queued packets keep waiting.
     */
    private fun executeResponseHandler(receivedData: ByteArray?, status: GattStatus) {
        timeoutJob?.cancel()
        timeoutJob = null

        // Local copy so the same handler is reused for the retry even if responseHandler changes
        // meanwhile.
        val responseHandler = responseHandler

        if (responseHandler != null) {
            receivedDataBuffer = ByteArray(0)
            val blinkHandlerResult = responseHandler(receivedData, status)

            if (packetHolder != null && blinkHandlerResult.retry) {
                transmitBlePacket(packetHolder!!, responseHandler, blinkHandlerResult.delay)
                return
            }
        }

        // Reached after a normal response, or when no handler is set. It releases the gate and
        // starts the next queued packet.
        canSendCommand.set(true)
        tryToSendNextCommand()
    }

    fun setServiceIds(serviceIds: List<String>) {
        uartServiceUUIDs = serviceIds.map { UUID.fromString(it) }
    }

    /**
     * Starts from a clean state: all links are closed, queued commands are cancelled and the
     * discovered list is replaced before scanning for the configured services.
     */
    fun startScan(towersDiscoveredHandler: (List<Tower>) -> Unit) {
        disconnectPeripherals()

        discoveredPeripherals = mutableListOf()
        this.towersDiscoveredHandler = towersDiscoveredHandler

        central!!.scanForPeripheralsWithServices(uartServiceUUIDs.toTypedArray())
    }

    fun connectToTower(tower: Tower, completionBlock: (String?, Error?) -> Unit) {
        // Scanning stops first, so no new quick connections start during the tower connection.
        central!!.stopScan()

        disconnectPeripherals()

        // Blocks the calling thread, polling every 500 ms; after 5000 ms the attempt fails through
        // completionBlock.
        try {
            waitUntilPeripheralIsDisconnected(tower.peripheral)
        } catch (e: TimeoutCancellationException) {
            logger.error("Peripheral ${tower.peripheral.address} did not disconnect in time")
            completionBlock(null, Error("Failed to connect to peripheral"))
            return
        }

        // onConnectedPeripheral matches this tower by address.
        connectingTower = tower
        connectionCompletedHandler = completionBlock
        central!!.connectPeripheral(tower.peripheral, peripheralCallback)
        refreshLoggerContext()
    }

    /**
     * The timeout is in milliseconds, derived from seconds. TimeoutCancellationException escapes
     * to connectToTower.
     */
    private fun waitUntilPeripheralIsDisconnected(peripheral: BluetoothPeripheral) { // TODO: Improve
        runBlocking { // TODO: Remove from the UI thread
            withTimeout(TimeoutInSeconds.disconnectPeripheral * 1000) {
                while(peripheral.state != ConnectionState.DISCONNECTED) {
                    delay(HarborConstants.disconnectionDelayInMillis)
                }
            }
        }
    }

    fun refreshLoggerContext() {
        connectedTower?.let {
            logger.addToGlobalContext("towerId", it.towerId?.toHexString())
            logger.addToGlobalContext("firmwareVersion", it.fwVersion)
        }
    }

    /**
     * Closes every link and resets all connection state. Waiting commands receive CANCEL, and the
     * gate is reopened.
     */
    fun disconnectPeripherals()  {
        logger.info("Disconnecting all peripherals")

        central!!.connectedPeripherals.forEach {
            logger.info("Disconnect ${it.address}")
            central!!.cancelConnection(it)
        }
        // Quick connections still pending are cancelled too, so none completes during a tower
        // connection, and each device is read again at the next scan.
        quickConnections.values.forEach { central!!.cancelConnection(it) }
        quickConnections.clear()
        rxCharacteristic = null
        txCharacteristic = null

        connectedTower = null
        connectionCompletedHandler = null
        logger.removeFromGlobalContext("towerId")
        logger.removeFromGlobalContext("firmwareVersion")
        logger.removeFromGlobalContext("sessionId")

        cleanCommandsQueue()
    }

    fun sendPacket(packet: Packet, completion: (ByteArray?, GattStatus) -> BlinkHandlerResult) {
        // put never blocks here because the queue is unbounded.
        commandsQueue.put(Pair(packet, completion))
        tryToSendNextCommand()
    }

    fun tryToSendNextCommand() {
        // Checking emptiness before getAndSet keeps an empty queue from closing the gate.
        if (commandsQueue.isEmpty()) { return }

        if (!canSendCommand.getAndSet(false)) { return }

        val command = commandsQueue.poll()
        if (command != null) {
            transmitBlePacket(command.first, command.second)
        }
    }

    /**
     * Waits `after` seconds on the IO dispatcher before sending, so a delay of 2 sends after 2000
     * ms. Null or 0 sends without waiting.
     */
    private fun transmitBlePacket(packet: Packet, completion: (ByteArray?, GattStatus) -> BlinkHandlerResult, after: Int? = 0) {
        CoroutineScope(Dispatchers.IO).launch {
            if (after != null) {
                delay(after.toLong() * 1000)
            }
            transmitBlePacket(packet, completion)
        }
    }

    internal fun transmitBlePacket(packet: Packet, completion: (ByteArray?, GattStatus) -> BlinkHandlerResult) {
        // Stored before preparing, so a retry resends the unprepared packet and the delegate
        // prepares it again.
        this.packetHolder = packet

        // Let the delegate encode the packet before it is sent
        val preparedPacket = delegate?.preparePacketToSend(packet)
        if (preparedPacket == null) {
            logger.warning("Could not prepare packet")
            // On failure the caller gets CANCEL, and every queued command is cancelled with it.
            completion(null, GattStatus.CANCEL)
            cleanCommandsQueue()
            return
        }

        // A fixed three-byte prefix is placed before the CBOR-encoded payload.
        val startBytes: ByteArray = ByteArray("D9D9F7")
        val data = preparedPacket.toCborByteArray()
        val dataToSend = startBytes + data

        // The exchange is logged when the response, timeout or cancellation arrives, just before
        // the caller's completion.
        sendData(dataToSend) { bytes, gattStatus ->
            delegate?.logData(dataToSend, preparedPacket, false)
            completion(bytes, gattStatus)
        }
    }

    private fun sendData(data: ByteArray, responseHandler: (ByteArray?, GattStatus) -> BlinkHandlerResult) {
        val connectedTower = this.connectedTower
        // Without a connected tower and its rx characteristic, the command is cancelled along with
        // all queued ones.
        if (connectedTower?.peripheral == null || rxCharacteristic == null) {
            logger.warning("The app is not connected to a Harbor Tower.")
            responseHandler(null, GattStatus.CANCEL)
            cleanCommandsQueue()
            return
        }

        this.responseHandler = responseHandler
        // Clears leftovers from an earlier response so they cannot join this one.
        receivedDataBuffer = ByteArray(0)

        // The timeout of a command cut off by a disconnect must not fire for this one.
        timeoutJob?.cancel()
        // If no response arrives within packetResponse seconds, executeResponseHandler is called
        // with null data and ERROR. A response that arrives first cancels this job there.
        corutineContext?.let {
            timeoutJob = CoroutineScope(it).launch {
                delay(TimeoutInSeconds.packetResponse * 1000)
                receivedDataBuffer = ByteArray(0)
                logger.debug("Time out packet wait")
                executeResponseHandler(null, GattStatus.ERROR)
            }
        }

        // Chunks are sized by the maximum write length for writes without response on this
        // peripheral and are written in order.
        data.split(connectedTower.peripheral.getMaximumWriteValueLength(WriteType.WITHOUT_RESPONSE))?.forEach {
            connectedTower.peripheral.writeCharacteristic(rxCharacteristic!!, it, WriteType.WITHOUT_RESPONSE)
        }
    }

    /**
     * Every waiting completion gets CANCEL, and the gate reopens even if a command was in flight.
     */
    private fun cleanCommandsQueue() {
        while (commandsQueue.isNotEmpty()) {
            val command = commandsQueue.poll()
            command?.second?.invoke(null, GattStatus.CANCEL)
        }
        canSendCommand.set(true)
    }

    /**
     * Scans only for the DFU service. The first result is handed to completion once, through
     * onDiscoveredPeripheral.
     */
    fun searchDFUModeDevices(completion: (peripheral: BluetoothPeripheral) -> Unit) {
        scanningForDFUPeripherals = true
        dfuPeripheralFoundCompletion = completion
        val arrayUUID = arrayOf( UUID.fromString(HarborConstants.dfuServiceId))
        central!!.scanForPeripheralsWithServices(arrayUUID)
    }

    /**
     * Reads firmware (3 bytes), tower id (8 bytes) and name (16 bytes). HARBOR uses offsets 25, 32
     * and 40 of the raw scan record, and other types use 0, 3 and 11. Data too short throws
     * IndexOutOfBoundsException, which is only logged.
     */
    private fun handleManufacturerData(data: ByteArray?, peripheral: BluetoothPeripheral, rssi: Int, towerType: TowerType) {
        try {
            val isHarborTower = towerType == TowerType.HARBOR

            val firmware = if(isHarborTower) data?.copyOfRange(25, 28) else data?.copyOfRange(0,3)
            val towerId = if (isHarborTower) data?.copyOfRange(32, 40) else data?.copyOfRange(3, 11)
            val nameData = if (isHarborTower) data?.copyOfRange(40, 56) else data?.copyOfRange(11, 27)

            if (firmware == null || towerId == null || nameData == null) return

            // The tower id and the firmware version is already sent so the tower's peripheral does not have to be added twice
            if (!allowDuplicateScan && discoveredPeripherals.any({ it.peripheral.address == peripheral.address })) { return }

            logger.debug("Peripheral $peripheral")
            logger.debug("Discovered peripheral ${peripheral.address}")

            // Drops the NUL padding of the fixed 16-byte name field.
            val towerName = String(nameData, Charsets.UTF_8).replace("\u0000", "")
            // Bytes are joined as signed decimals, for example [1, 4, 2] gives "1.4.2".
            val fwVersion = firmware.joinToString(".")
            didDiscoverPeripheral(fwVersion, towerName, towerId, peripheral, rssi, towerType)

            logger.info("[Callback] Discovered Peripheral, Tower Id: ${towerId.toHexString()}, fwVersion $fwVersion, tower Name $towerName")
        } catch (e: IndexOutOfBoundsException) {
            logger.error("Discovered Peripheral Error, IndexOutOfBoundsException in bytes ${e.message}")
        }
    }

    // Android Lifecycle Observer implementation
    override fun onStop(owner: LifecycleOwner) {
        // Cleared so a stale tower from an earlier background period is not reconnected.
        connectedTowerBeforeGoingBackground = null

        // The tower is dropped only if the app is still not started when the sync callback runs,
        // and it is then remembered for onStart.
        syncDelegate?.startSyncingIfSyncIsEnabled { _, _ ->
            connectedTower?.peripheral?.let {
                if (!owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    connectedTowerBeforeGoingBackground = connectedTower
                    central!!.cancelConnection(it)
                }
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        if (connectedTowerBeforeGoingBackground != null) {
            // Reconnects the remembered tower, ignoring the result.
            connectToTower(connectedTowerBeforeGoingBackground!!) { _, _ -> }
        }
    }
}
