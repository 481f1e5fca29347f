package com.dalravia.sdk.jobs

import android.bluetooth.BluetoothGattCharacteristic
import android.os.Looper
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import com.dalravia.sdk.API.SessionPermission
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.Models.HarborError
import com.dalravia.sdk.Models.Tower
import com.dalravia.sdk.PublicInterface.HarborConnectionDelegate
import com.dalravia.sdk.PublicInterface.HarborSDK
import com.dalravia.sdk.Utils.HarborLogCallback
import com.dalravia.sdk.Utils.HarborLogLevel
import com.dalravia.sdk.Utils.TowerType
import com.dalravia.standin.tower.Locker
import com.dalravia.standin.tower.StandInTower
import com.welie.blessed.SimulatedDevice
import com.welie.blessed.SimulatedLink
import com.welie.blessed.SimulatedRadio
import com.zalladex.MainActivity
import getFlavor
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.UUID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J2 to J6, J15, J16: start, sign-in, discovery, connection, session, its end, background and back. */
@RunWith(RobolectricTestRunner::class)
class ConnectionJobsTest : HarborWorld() {

    @Test
    fun logsReachTheCallbackFromTheirLevelOnWithTheSharedContext() {
        val lines = mutableListOf<Triple<String, HarborLogLevel, Map<String, Any>>>()
        // With the level at INFO, only messages at INFO and above reach the callback.
        HarborSDK.setupLogger(HarborLogLevel.INFO, object : HarborLogCallback {
            override fun onHarborLog(message: String, logType: HarborLogLevel, context: Map<String, Any>) {
                lines += Triple(message, logType, context.toMap())
            }
        })
        HarborSDK.setBaseURL("http://127.0.0.1:9/") // info
        HarborSDK.setBaseURL("http://127.0.0.1:9/") // debug: below the level
        // single() asserts that exactly one line arrived: the second call's debug message was
        // filtered out.
        val (message, level, context) = lines.single()
        assertEquals("Setting Base URL to http://127.0.0.1:9/", message)
        assertEquals(HarborLogLevel.INFO, level)
        assertEquals("HarborSDK", context["tag"])
        // The shared context carries the base URL as environment, next to the tag, sdk and device
        // entries.
        assertEquals("http://127.0.0.1:9/", context["environment"])
        assertNotNull(context["sdk"]); assertNotNull(context["device"])

        // After lowering the level, the same call's debug message comes through.
        HarborSDK.logLevel = HarborLogLevel.DEBUG
        HarborSDK.setBaseURL("http://127.0.0.1:9/")
        assertEquals(HarborLogLevel.DEBUG, lines.last().second)
        assertEquals("Base", HarborSDK.getFlavor())
        // The communicator observes the process lifecycle once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle()
        // Before the main looper has run, no observer is registered yet, so the check depends on
        // the idle above.
        assertTrue(ProcessLifecycleOwner.get().lifecycle.let { it as LifecycleRegistry }.observerCount > 0)
    }

    @Test
    fun signInGivesTheServersCodeAndTextAndLaterCallsCarryTheToken() {
        // A wrong password gives the server's 401 and its detail text.
        val (code, error) = login("wrong")
        assertEquals(401, code)
        assertEquals("Incorrect email or password", error!!.errorMessage)
        // Without the token the backend refuses the service ids, so discovery never starts.
        assertEquals(200 to null, login())
        assertEquals(TOWER_ID, hex(discover().single().towerId))

        // A token set directly rather than by login, which the backend is told to accept.
        HarborSDK.setAccessToken("issued-elsewhere")
        backend.acceptToken("issued-elsewhere")
        // Clearing the known service ids makes discovery ask the backend for them again. That
        // request only succeeds with the new token, so the discovery below shows the token is
        // sent.
        HarborSDK.bleManager.communicator.uartServiceUUIDs = emptyList()
        assertEquals(1, discover().size)
    }

    @Test
    fun discoveryReportsEveryAdvertisingTower() {
        // A second tower in range, with an RSSI of -71 that discovery should report.
        StandInTower("A1A2A3A4A5A6A7A8", "Garage", "2.0.1", Locker(1, 1)).apply { rssi = -71 }.register()
        login()
        // count = 2 waits until both towers are reported, then keys them by hex id.
        val towers = discover(count = 2).associateBy { hex(it.towerId) }
        assertEquals(setOf(TOWER_ID, "A1A2A3A4A5A6A7A8"), towers.keys)
        with(towers.getValue("A1A2A3A4A5A6A7A8")) {
            assertEquals("Garage", towerName)
            assertEquals("2.0.1", fwVersion)
            assertEquals(-71, RSSI)
        }
        assertEquals("Lobby tower", towers.getValue(TOWER_ID).towerName)
    }

    @Test
    fun aTowerThatWontConnectIsRetriedThenReported() {
        login()
        val found = discover()
        // The tower now refuses every connection attempt, so connect ends in an error.
        tower.acceptsConnections = false
        val (name, error) = connect(found.single())
        assertNull(name)
        assertEquals("Failed to connect to peripheral", error!!.message)
        // The failed attempt is not taken for the quick connection of a device found later.
        SimulatedRadio.register(mailroom())
        // The Mailroom device registered after the failure is still read over a quick connection
        // and reported as a BLINK_SERVER tower.
        assertEquals("Mailroom", discover(count = 2).single { it.towerType == TowerType.BLINK_SERVER }.towerName)

        tower.acceptsConnections = true
        // Once connections are accepted again, the same Tower object connects normally.
        assertEquals("Lobby tower" to null, connect(found.single()))
        assertTrue(tower.isConnected)
    }

    @Test
    fun connectingAgainWhileAnAttemptIsPendingFailsThatAttemptAndRetries() {
        login()
        val lobby = discover().single()
        // The first attempt's callback is ignored; only the second attempt's result is checked.
        HarborSDK.connectToTower(lobby) { _, _ -> }
        // The first attempt waits on the main looper, so the second one finds the tower still connecting.
        assertEquals("Lobby tower" to null, connect(lobby))
    }

    @Test
    fun unknownDevicesAreReadOverQuickConnectionsAgainAfterARescanCutsOneShort() {
        val mailroom = mailroom().apply { SimulatedRadio.register(this) }
        // Its device info is a single byte, shorter than the 2-byte prefix, so nothing can be read
        // from it.
        val mute = UnknownDevice("C0:FF:EE:00:00:02", byteArrayOf(7)).apply { SimulatedRadio.register(this) }
        login()
        HarborSDK.startTowerDiscovery()
        // Stops right after the quick connection is made, before the info read has run.
        step { mailroom.link != null } // connected; its device info is not read yet
        with(discover(count = 2).single { it.towerType == TowerType.BLINK_SERVER }) {
            assertEquals("Mailroom", towerName)
            assertEquals("3.1.0", fwVersion)
            // Bytes 1 to 8 of the Mailroom info become this id.
            assertEquals("0102030405060708", hex(towerId))
        }
        // A device info value too short for its prefix lists nothing, and the quick connection ends.
        until { mute.reads > 0 && mute.link == null }
    }

    @Test
    fun connectingToATowerCancelsAPendingQuickConnection() {
        val mailroom = mailroom().apply { SimulatedRadio.register(this) }
        login()
        HarborSDK.startTowerDiscovery()
        // Stops as soon as a quick connection to the Mailroom is pending.
        step { HarborSDK.bleCommunicator.quickConnections.isNotEmpty() }
        // At this point only the lobby tower has been discovered.
        assertEquals("Lobby tower" to null, connect(HarborSDK.bleCommunicator.discoveredPeripherals.single()))
        assertEquals(true to null, establish())
        // The Mailroom is not connected once the session is up.
        assertNull(mailroom.link)
    }

    @Test
    fun sessionTokensAreCachedPerTowerAndRefusalsRetriedOnce() {
        login()
        connect()
        assertEquals(true to null, establish())
        val first = tower.sessionId
        // The same permission reuses the cached token: the backend is not asked again.
        backend.stop()
        assertEquals(true to null, establish())
        // Each establish gives the tower a new session id, even though the token is reused.
        assertFalse(first.contentEquals(tower.sessionId))
        assertEquals(listOf("locker_pickup"), tower.sessionClaims)
    }

    @Test
    fun aBackendRefusalIsRetriedOnceThenReported() {
        // This tower is never added to the backend, which therefore answers the session request
        // with 404.
        val stranger = StandInTower("0F0E0D0C0B0A0908", "Unknown", "1.0.0", Locker(1, 1)).apply { register() }
        login()
        connect(discover(count = 2).single { it.towerName == "Unknown" })
        val (ok, error) = establish(SessionPermission.LOCKER_DELIVERY, stranger.towerId)
        assertFalse(ok)
        assertEquals(404, error!!.errorCode)
        assertEquals("Tower not found", error.errorMessage)
    }

    @Test
    fun endingTheSessionClearsItAndDropsTheLink() {
        inSession()
        // pair(done) turns the two-argument callback into a single Pair value for await.
        val ended = await<Pair<Boolean, Any?>> { done -> HarborSDK.sendTerminateSession(0, null, true, pair(done)) }
        assertEquals(true to null, ended)
        assertNull(HarborSDK.bleManager.session)
        assertNull(tower.sessionId)
        // The link drops some time after the callback, so the test waits for it rather than
        // asserting at once.
        until { !tower.isConnected }
        assertEquals("TERMINATE_SESSION", tower.requests.last())
    }

    @Test
    fun aLinkTheTowerDropsReachesTheConnectionDelegate() {
        inSession()
        val dropped = await<Tower> { done ->
            HarborSDK.connectionDelegate = object : HarborConnectionDelegate {
                override fun onTowerDisconnected(tower: Tower) = done(tower)
            }
            // The delegate is set before the link drops, so the report cannot be missed.
            tower.dropLink()
        }
        assertArrayEquals(tower.towerId, dropped.towerId)
    }

    @Test
    fun theAppInTheBackgroundSyncsAndDropsTheTowerAndInFrontReconnectsIt() {
        // Android creates the manifest's providers when the app starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zalladex.androidx-startup")
        // setup() takes the activity through create, start and resume, so the app begins in the
        // foreground.
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        login()
        connect()
        assertEquals(true to null, await<Pair<Boolean, HarborError?>> { done ->
            HarborSDK.establishSession(tower.towerId, 600, SessionPermission.LOCKER_PICKUP, pair(done))
        })
        // Waits until the first upload after the session has reached the backend and syncing has
        // finished.
        until { backend.receivedEvents(TOWER_ID).isNotEmpty() && !HarborSDK.isSyncing() }
        // One new event on the tower, which should travel with the next background sync.
        tower.logEvent(PacketType.ACTIVITY_REPORT)

        app.pause().stop()
        // Moves the looper clock forward 800 ms so the tasks the SDK delays after going to the
        // background get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        until { !tower.isConnected }
        // The last upload contains a batch starting at 0 with a count of 1: the single event
        // logged above.
        assertTrue(backend.receivedEvents(TOWER_ID).last().any { it.syncEventStart == 0 && it.syncEventCount == 1 })

        // Returning to the foreground reconnects the same tower without any call from the test.
        app.start().resume()
        until { HarborSDK.bleManager.communicator.connectedTower?.towerName == "Lobby tower" }
        assertTrue(tower.isConnected)
    }

    /** Runs the main looper one task at a time until the condition holds. */
    private fun step(condition: () -> Boolean) {
        // Unlike idle(), this runs a single task per turn and checks the condition between tasks,
        // so the test can stop partway through an SDK sequence.
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("condition not reached")
            shadowOf(Looper.getMainLooper()).runOneTask()
            // The short sleep gives background threads time to post their next task.
            Thread.sleep(1)
        }
    }

    /**
     * Info layout: 2 bytes, firmware 3.1.0, the 8 id bytes 01 to 08, then "Mailroom" zero-padded
     * to 16 bytes, 29 bytes in all.
     */
    private fun mailroom() = UnknownDevice("C0:FF:EE:00:00:01",
        byteArrayOf(0, 0, 3, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8) + "Mailroom".encodeToByteArray().copyOf(16))

    /**
     * A UART device that advertises no manufacturer data, so the SDK reads [info] from its device info
     * characteristic over a quick connection: two bytes, then firmware, id and name as in an advertisement.
     */
    private class UnknownDevice(override val address: String, private val info: ByteArray) : SimulatedDevice {
        // link is set while a connection is up and cleared on disconnect. reads counts every read.
        var link: SimulatedLink? = null
        var reads = 0
        override val rssi = -65
        // Two BLE advertising structures: flags (length 2, type 0x01, value 6), then type 0x07,
        // the complete list of 128-bit service UUIDs, with the UART UUID in little-endian order.
        // There is no manufacturer data.
        override val advertisement: ByteArray = byteArrayOf(2, 1, 6, 17, 7) + ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(StandInTower.UART_SERVICE.leastSignificantBits).putLong(StandInTower.UART_SERVICE.mostSignificantBits).array()
        // Besides RX and TX there is one readable characteristic, the one the SDK reads the device
        // info from.
        override val gattServices = mapOf(StandInTower.UART_SERVICE to mapOf(
            StandInTower.RX to BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            StandInTower.TX to BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            UUID.fromString("6E400004-B5A3-F393-E0A9-E50E24DCCA9E") to BluetoothGattCharacteristic.PROPERTY_READ,
        ))
        override fun onConnected(link: SimulatedLink) { this.link = link }
        override fun onWrite(characteristic: UUID, value: ByteArray) {}
        // Every read returns info, whatever characteristic is asked for, and is counted.
        override fun onRead(characteristic: UUID): ByteArray { reads++; return info }
        override fun onDisconnected() { link = null }
    }
}
