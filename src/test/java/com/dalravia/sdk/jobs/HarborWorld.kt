package com.dalravia.sdk.jobs

import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import com.dalravia.sdk.API.SessionPermission
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.Helpers.toHexString
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.Models.HarborError
import com.dalravia.sdk.Models.Tower
import com.dalravia.sdk.PublicInterface.HarborSDK
import com.dalravia.sdk.PublicInterface.HarborSDKDelegate
import com.dalravia.standin.backend.StandInBackend
import com.dalravia.standin.tower.Locker
import com.dalravia.standin.tower.StandInTower
import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.welie.blessed.SimulatedRadio
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What a caller of HarborSDK has around it: the backend and a tower in range (the stand-ins), and the
 * steps most jobs start from, each taken through the facade as an app takes it.
 */
abstract class HarborWorld {
    val backend = StandInBackend()
    val tower = StandInTower(
        TOWER_ID, "Lobby tower", "1.4.2",
        Locker(1, type = 1), Locker(2, type = 2),
        Locker(3, type = 2, available = false, token = "parcel-17".encodeToByteArray()), Locker(4, type = 3),
    )

    @Before
    fun startWorld() {
        backend.start()
        backend.addUser(EMAIL, PASSWORD)
        backend.addTower(TOWER_ID)
        tower.register()
        HarborSDK.init(RuntimeEnvironment.getApplication())
        HarborSDK.delegate = null
        HarborSDK.connectionDelegate = null
        HarborSDK.setBaseURL(backend.baseUrl)
    }

    @After
    fun stopWorld() {
        // The process outlives this test's SDK managers: its communicator stops observing the process.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(HarborSDK.bleCommunicator)
        SimulatedRadio.reset()
        backend.stop()
    }

    fun login(password: String = PASSWORD) = await<Pair<Int?, HarborError?>> { done ->
        HarborSDK.loginWithEmail(EMAIL, password) { code, _, error -> done(code to HarborError.fromAPIError(error)) }
    }

    fun discover(count: Int = 1): List<Tower> = await { done ->
        HarborSDK.delegate = object : HarborSDKDelegate {
            override fun harborDidDiscoverTowers(towers: List<Tower?>?) {
                if (towers != null && towers.size >= count) done(towers.filterNotNull())
            }
        }
        HarborSDK.startTowerDiscovery()
    }

    fun connect(to: Tower = discover().single()) = await<Pair<String?, Error?>> { done ->
        HarborSDK.connectToTower(to) { name, error -> done(name to error) }
    }

    fun establish(permission: SessionPermission = SessionPermission.LOCKER_PICKUP, towerId: ByteArray? = tower.towerId) =
        await<Pair<Boolean, HarborError?>> { done ->
            HarborSDK.establishSession(towerId, 600, false, permission) { ok, error -> done(ok to error) }
        }

    /** Signed in, connected and in a session, ready for locker commands. */
    fun inSession() {
        login()
        assertEquals("Lobby tower", connect().first)
        assertTrue(establish().first)
    }

    /** Waits for a command the tower answers with ACK: (success, error). */
    fun ack(send: ((Boolean, HarborError?) -> Unit) -> Unit) = await<Pair<Boolean, HarborError?>> { done -> send(pair(done)) }

    /** A packet's CBOR map with its type and fields, encoded: a raw or backend command. */
    fun command(type: PacketType, vararg fields: Pair<PacketField, Any>): ByteArray {
        val map = mutableMapOf<CborObject, CborObject>()
        map[PacketField.TYPE] = type.type
        for ((field, value) in fields) when (value) {
            is String -> map[field] = value
            is Int -> map[field] = value
            is Boolean -> map[field] = value
        }
        return CborMap.create(map).toCborByteArray()
    }

    /** Adapts a (result, error) callback for await. */
    fun <A, B> pair(done: (Pair<A, B>) -> Unit): (A, B) -> Unit = { a, b -> done(a to b) }

    /**
     * Starts an SDK call and waits for its result. The SDK answers on background threads and on the
     * main looper, so the wait idles the main looper (the test's thread) every 10 ms.
     */
    fun <T> await(timeoutMillis: Long = 15_000, start: (done: (T) -> Unit) -> Unit): T {
        val result = AtomicReference<Any?>(PENDING)
        start { value -> result.compareAndSet(PENDING, value) }
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (result.get() === PENDING) {
            shadowOf(Looper.getMainLooper()).idle()
            if (result.get() === PENDING && System.currentTimeMillis() > deadline) fail("no result within $timeoutMillis ms")
            Thread.sleep(10)
        }
        @Suppress("UNCHECKED_CAST")
        return result.get() as T
    }

    /** Idles the main looper until the condition holds. */
    fun until(condition: () -> Boolean) = await<Unit> { done -> Thread { while (!condition()) Thread.sleep(5); done(Unit) }.start() }

    companion object {
        const val TOWER_ID = "00112233AABBCCDD"
        const val EMAIL = "courier@example.com"
        const val PASSWORD = "parcel-pass"
        private val PENDING = Any()
        fun hex(bytes: ByteArray?) = bytes?.toHexString()
    }
}
