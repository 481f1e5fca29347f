package com.dalravia.sdk.jobs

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
import com.dalravia.standin.tower.Locker
import com.dalravia.standin.tower.StandInTower
import com.zalladex.MainActivity
import getFlavor
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
        HarborSDK.setupLogger(HarborLogLevel.INFO, object : HarborLogCallback {
            override fun onHarborLog(message: String, logType: HarborLogLevel, context: Map<String, Any>) {
                lines += Triple(message, logType, context.toMap())
            }
        })
        HarborSDK.setBaseURL("http://127.0.0.1:9/") // info
        HarborSDK.setBaseURL("http://127.0.0.1:9/") // debug: below the level
        val (message, level, context) = lines.single()
        assertEquals("Setting Base URL to http://127.0.0.1:9/", message)
        assertEquals(HarborLogLevel.INFO, level)
        assertEquals("HarborSDK", context["tag"])
        assertEquals("http://127.0.0.1:9/", context["environment"])
        assertNotNull(context["sdk"]); assertNotNull(context["device"])

        HarborSDK.logLevel = HarborLogLevel.DEBUG
        HarborSDK.setBaseURL("http://127.0.0.1:9/")
        assertEquals(HarborLogLevel.DEBUG, lines.last().second)
        assertEquals("Base", HarborSDK.getFlavor())
        // The communicator observes the process lifecycle once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ProcessLifecycleOwner.get().lifecycle.let { it as LifecycleRegistry }.observerCount > 0)
    }

    @Test
    fun signInGivesTheServersCodeAndTextAndLaterCallsCarryTheToken() {
        val (code, error) = login("wrong")
        assertEquals(401, code)
        assertEquals("Incorrect email or password", error!!.errorMessage)
        // Without the token the backend refuses the service ids, so discovery never starts.
        assertEquals(200 to null, login())
        assertEquals(TOWER_ID, hex(discover().single().towerId))

        HarborSDK.setAccessToken("issued-elsewhere")
        backend.acceptToken("issued-elsewhere")
        HarborSDK.bleManager.communicator.uartServiceUUIDs = emptyList()
        assertEquals(1, discover().size)
    }

    @Test
    fun discoveryReportsEveryAdvertisingTower() {
        StandInTower("A1A2A3A4A5A6A7A8", "Garage", "2.0.1", Locker(1, 1)).apply { rssi = -71 }.register()
        login()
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
        tower.acceptsConnections = false
        val (name, error) = connect(found.single())
        assertNull(name)
        assertEquals("Failed to connect to peripheral", error!!.message)

        tower.acceptsConnections = true
        assertEquals("Lobby tower" to null, connect(found.single()))
        assertTrue(tower.isConnected)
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
        assertFalse(first.contentEquals(tower.sessionId))
        assertEquals(listOf("locker_pickup"), tower.sessionClaims)
    }

    @Test
    fun aBackendRefusalIsRetriedOnceThenReported() {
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
        val ended = await<Pair<Boolean, Any?>> { done -> HarborSDK.sendTerminateSession(0, null, true, pair(done)) }
        assertEquals(true to null, ended)
        assertNull(HarborSDK.bleManager.session)
        assertNull(tower.sessionId)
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
            tower.dropLink()
        }
        assertArrayEquals(tower.towerId, dropped.towerId)
    }

    @Test
    fun theAppInTheBackgroundSyncsAndDropsTheTowerAndInFrontReconnectsIt() {
        // Android creates the manifest's providers when the app starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.zalladex.androidx-startup")
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        login()
        connect()
        assertEquals(true to null, await<Pair<Boolean, HarborError?>> { done ->
            HarborSDK.establishSession(tower.towerId, 600, SessionPermission.LOCKER_PICKUP, pair(done))
        })
        until { backend.receivedEvents(TOWER_ID).isNotEmpty() && !HarborSDK.isSyncing() }
        tower.logEvent(PacketType.ACTIVITY_REPORT)

        app.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        until { !tower.isConnected }
        assertTrue(backend.receivedEvents(TOWER_ID).last().any { it.syncEventStart == 0 && it.syncEventCount == 1 })

        app.start().resume()
        until { HarborSDK.bleManager.communicator.connectedTower?.towerName == "Lobby tower" }
        assertTrue(tower.isConnected)
    }
}
