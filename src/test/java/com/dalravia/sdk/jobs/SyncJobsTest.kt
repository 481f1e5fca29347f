package com.dalravia.sdk.jobs

import com.dalravia.sdk.API.SessionPermission
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.Models.HarborError
import com.dalravia.sdk.PublicInterface.HarborSDK
import com.dalravia.standin.backend.TowerKeys
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J11 to J13: syncing tower and backend, the low-level sync calls, the configuration download. */
@RunWith(RobolectricTestRunner::class)
class SyncJobsTest : HarborWorld() {

    /**
     * Runs a full sync and waits for its (success, error).
     */
    private fun sync() = await<Pair<Boolean, HarborError?>> { done -> HarborSDK.sync(pair(done)) }

    /** The uploaded batches, each as (first event, count), one list per upload. */
    private fun uploads() = backend.receivedEvents(TOWER_ID).map { post -> post.map { it.syncEventStart to it.syncEventCount } }

    @Test
    fun syncPushesBackendCommandsAndUploadsEveryEventInBatches() {
        // Thirteen logged events, pulled two at a time, need several pulls and several uploads.
        repeat(13) { tower.logEvent(PacketType.ACTIVITY_REPORT) }
        tower.pullBatchSize = 2
        tower.busyPulls = 1 // busy once: the pull is retried
        // This is the first batch for the tower, so its syncCommandStart defaults to 0.
        backend.addPendingCommands(TOWER_ID, listOf(command(PacketType.SET_TOWER_NAME, PacketField.TOWER_NAME to "Hall")))
        inSession()

        assertEquals(true to null, sync())
        assertFalse(HarborSDK.isSyncing())
        assertEquals("Hall", tower.name)
        // After the one pushed command, the tower's command index is start 0 plus count 1.
        assertEquals(1, tower.syncCommandStart)
        // At most five batches an upload; together they hold every event of the tower, in order.
        val uploads = uploads()
        assertEquals(5, uploads.first().size)
        val batches = uploads.flatten()
        // The batch counts add up to the tower's whole event list, which may also hold events the
        // tower logged on its own, not only the 13 added above.
        assertEquals(tower.events.size, batches.sumOf { it.second })
        // Batches are contiguous: (0, 2) must be followed by one starting at 2, so no event is
        // skipped or sent twice.
        batches.zipWithNext { a, b -> assertEquals(a.first + a.second, b.first) }
        // The last non-empty batch is opened with the tower's keys, and its last item must be the
        // exact CBOR of the tower's latest event.
        val last = backend.receivedEvents(TOWER_ID).flatten().last { it.syncEventCount > 0 }
        val opened = TowerKeys.openEvents(TOWER_ID, last.payload, last.payloadAuth).getOrThrow()
        assertEquals(tower.events.last().cbor.toList(), opened.items.last().toList())
    }

    @Test
    fun commandsTheTowerRefusesLeadToOnePullOfTheEvents() {
        tower.logEvent(PacketType.ACTIVITY_REPORT)
        // Two batches that start past the tower's command index: the tower refuses both (508).
        repeat(2) { backend.addPendingCommands(TOWER_ID, listOf(command(PacketType.SET_TOWER_NAME, PacketField.TOWER_NAME to "Hall")), 5) }
        inSession()
        assertEquals(true to null, sync())
        // Neither refused batch was applied, so the tower keeps its original name.
        assertEquals("Lobby tower", tower.name)
        // One status request before the pushes, one before the pull.
        assertEquals(2, tower.requests.count { it == "REQUEST_SYNC_STATUS" })
        // The single logged event still goes up as one upload holding one batch, (0, 1).
        assertEquals(listOf(listOf(0 to 1)), uploads())
    }

    @Test
    fun aSyncCutOffByALinkDropLeavesTheNextSyncFreeToUpload() {
        repeat(30) { tower.logEvent(PacketType.ACTIVITY_REPORT) }
        inSession()
        // The latch holds each events POST at the backend until countDown, so the link can drop
        // while an upload is in progress.
        val gate = CountDownLatch(1).also { backend.eventsGate = it }
        val cut = AtomicReference<Pair<Boolean, HarborError?>>()
        HarborSDK.sync { ok, error -> cut.set(ok to error) }
        // The first five batches are uploading (held at the backend) when the rest is queued.
        until { HarborSDK.syncManager.eventsQueue.isNotEmpty() }
        tower.dropLink()
        // The test waits until the SDK itself has noticed the drop before it releases the held
        // uploads.
        until { HarborSDK.bleManager.communicator.connectedTower == null }
        gate.countDown()
        until { cut.get() != null }
        // The cut-off sync reports failure with a null error rather than hanging.
        assertEquals(false to null, cut.get())

        // Only a reconnect, with no new session, comes before the second sync, and that sync must
        // succeed.
        connect()
        assertEquals(true to null, sync())
    }

    @Test
    fun aSessionSyncsByItselfWhenEnabledAndNoSyncRunsWithoutOne() {
        // Before login and connect, sync answers false with no error.
        assertEquals(false to null, sync())
        tower.logEvent(PacketType.ACTIVITY_REPORT)
        login()
        connect()
        // This establishSession overload takes no boolean argument. The test itself never calls
        // sync.
        assertEquals(true to null, await<Pair<Boolean, HarborError?>> { done ->
            HarborSDK.establishSession(tower.towerId, 600, SessionPermission.LOCKER_PICKUP, pair(done))
        })
        // The upload can only come from a sync the session started on its own.
        until { uploads().isNotEmpty() }
        assertEquals(listOf(listOf(0 to 1)), uploads())
    }

    @Test
    fun lowLevelSyncCallsReachTheTowersCounters() {
        repeat(3) { tower.logEvent(PacketType.ACTIVITY_REPORT) }
        inSession()
        // Status is (event start 0, event count 3, command start 0, no error) for three fresh
        // events.
        assertEquals(listOf(0, 3, 0, null), await<List<Any?>> { done ->
            HarborSDK.sendRequestSyncStatus { start, count, commands, error -> done(listOf(start, count, commands, error)) }
        })
        // Pulling from 1 gives start 1 and count 2, the last two of the three events; the error in
        // slot 4 must be null.
        val pulled = await<List<Any?>> { done ->
            HarborSDK.sendSyncPull(1) { start, count, payload, auth, error -> done(listOf(start, count, payload, auth, error)) }
        }
        assertEquals(listOf(1, 2), pulled.take(2))
        assertNull(pulled[4])
        assertEquals(2, TowerKeys.openEvents(TOWER_ID, pulled[2] as ByteArray, pulled[3] as ByteArray).getOrThrow().items.size)

        // The batch is sealed for command index 0, the tower's current index.
        val sealed = TowerKeys.sealCommands(TOWER_ID, 0, listOf(command(PacketType.SET_TOWER_NAME, PacketField.TOWER_NAME to "Hall")))
        assertEquals(true to null, ack { HarborSDK.sendSyncPush(sealed.payload, sealed.payloadAuth, it) })
        assertEquals("Hall", tower.name)
        // Marking 2 seen moves the event start to 2; the reset below sets it back to 1.
        assertEquals(true to null, ack { HarborSDK.sendMarkSeenEvents(2, it) })
        assertEquals(2, tower.syncEventStart)
        assertEquals(true to null, ack { HarborSDK.sendResetEventCounter(1, it) })
        assertEquals(1, tower.syncEventStart)
        assertEquals(true to null, ack { HarborSDK.sendResetCommandCounter(0, it) })
        assertEquals(0, tower.syncCommandStart)
        // A client event is appended to the tower's log with type CLIENT_EVENT.
        assertEquals(true to null, ack { HarborSDK.sendAddClientEvent("hello".encodeToByteArray(), it) })
        assertEquals(PacketType.CLIENT_EVENT, tower.events.last().type)

        // A push the tower can't open is refused with the tower's error.
        val (ok, error) = ack { HarborSDK.sendSyncPush(sealed.payloadAuth, sealed.payload, it) }
        assertFalse(ok)
        assertEquals(207, error!!.errorCode)
    }

    /**
     * Waits for (success, names of the packet types that failed).
     */
    private fun download() = await<Pair<Boolean, List<String>?>> { done -> HarborSDK.downloadTowerConfiguration(pair(done)) }

    @Test
    fun theConfigurationGoesToTheTowerAndFailedTypesComeBack() {
        // Without login and a connection, the download answers false with no list.
        assertEquals(false to null, download())
        backend.setConfiguration(TOWER_ID, listOf(
            command(PacketType.SET_TOWER_NAME, PacketField.TOWER_NAME to "Hall"),
            command(PacketType.SET_LOCKER_AVAILABLE, PacketField.LOCKER_ID to 1, PacketField.LOCKER_AVAILABLE to false),
        ))
        inSession()
        assertEquals(true to emptyList<String>(), download())
        assertEquals("Hall", tower.name)
        assertFalse(tower.locker(1).available)

        backend.setConfiguration(TOWER_ID, listOf(
            command(PacketType.SET_LOCKER_AVAILABLE, PacketField.LOCKER_ID to 99, PacketField.LOCKER_AVAILABLE to true),
            command(PacketType.SET_TOWER_NAME, PacketField.TOWER_NAME to "Lobby"),
        ))
        // The command for unknown locker 99 fails and its type name comes back. The rename after
        // it is still applied, so one failure does not stop the rest.
        assertEquals(false to listOf("SET_LOCKER_AVAILABLE"), download())
        assertEquals("Lobby", tower.name)
        assertTrue(tower.requests.isNotEmpty())

        // An empty configuration counts as success, with no failed types.
        backend.setConfiguration(TOWER_ID, emptyList())
        assertEquals(true to emptyList<String>(), download())
    }
}
