// The library's example: a caller's part of a locker pickup, run against the plain stand-ins for the
// backend (stubs/backend) and the tower (stubs/tower) under Robolectric. Run it on request with
//   mvn -B test -Dtest=HarborExample -Dsurefire.failIfNoSpecifiedTests=false
// (its name matches none of surefire's default includes, so a plain `mvn test` leaves it out).
package com.dalravia.example

import android.os.Looper
import com.dalravia.sdk.API.SessionPermission
import com.dalravia.sdk.Helpers.toHexString
import com.dalravia.sdk.Models.HarborError
import com.dalravia.sdk.Models.Tower
import com.dalravia.sdk.PublicInterface.HarborSDK
import com.dalravia.sdk.PublicInterface.HarborSDKDelegate
import com.dalravia.sdk.Utils.HarborLogCallback
import com.dalravia.sdk.Utils.HarborLogLevel
import com.dalravia.standin.backend.StandInBackend
import com.dalravia.standin.tower.Locker
import com.dalravia.standin.tower.StandInTower
import com.welie.blessed.SimulatedRadio
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric supplies the Android framework this test needs: the Application handed to
 * HarborSDK.init and the shadowed main looper that await drives by hand.
 */
@RunWith(RobolectricTestRunner::class)
class HarborExample {

    /**
     * JUnit builds a new instance for each test method, so every run starts from an empty backend.
     */
    private val backend = StandInBackend()

    @After
    fun tearDown() {
        // Clears the simulated radio so the tower registered below stays out of range for any
        // later test in the same JVM.
        SimulatedRadio.reset()
        backend.stop()
    }

    @Test
    fun pickUpAParcel() {
        // The world: a backend that knows one user and one tower, and that tower in radio range.
        backend.start()
        // These credentials must match the loginWithEmail call further down, or login returns an
        // error code instead of 200.
        backend.addUser("courier@example.com", "parcel-pass")
        // The backend has to know the tower's id too, since establishing the session later asks
        // the backend for a session for that id.
        backend.addTower(TOWER_ID)
        // The tower advertises four lockers; locker 3 is already taken and holds a token. If only
        // available lockers are listed, the map is {1=1, 2=2, 4=3}, and the largest type picked
        // below is 3.
        StandInTower(
            TOWER_ID, "Lobby tower", "1.4.2",
            Locker(1, type = 1),
            Locker(2, type = 2),
            Locker(3, type = 2, available = false, token = "parcel-17".encodeToByteArray()),
            Locker(4, type = 3),
        ).register()

        // The caller's part.
        HarborSDK.init(RuntimeEnvironment.getApplication())
        // Logging is opt-in: any value of the harbor.example.log system property turns it on.
        if (System.getProperty("harbor.example.log") != null) {
            HarborSDK.setupLogger(HarborLogLevel.DEBUG, object : HarborLogCallback {
                override fun onHarborLog(message: String, logType: HarborLogLevel, context: Map<String, Any>) {
                    // Prints "null" for the tag when a log line carries no tag in its context.
                    println("  [$logType ${context["tag"]}] $message")
                }
            })
        }
        // The base URL has to be set before login, because login is the first call that reaches
        // the backend.
        HarborSDK.setBaseURL(backend.baseUrl)

        // On success, done receives the HTTP code; on failure it receives the negated network
        // error code. A 401, for example, arrives as -401, so the assertion below prints the
        // failure instead of passing it.
        val login = await<Int?>("login") { done ->
            HarborSDK.loginWithEmail("courier@example.com", "parcel-pass") { code, _, error ->
                done(if (error == null) code else -(error.networkErrorCode))
            }
        }
        println("Login: HTTP $login")
        assertEquals(200, login)

        // The delegate is set before discovery starts, so no report can arrive while nothing is
        // listening.
        val tower = await<Tower>("tower discovery") { done ->
            HarborSDK.delegate = object : HarborSDKDelegate {
                override fun harborDidDiscoverTowers(towers: List<Tower?>?) {
                    // Discovery may report many times. Only a report that contains TOWER_ID
                    // completes the wait, and any later call to done is dropped by await's
                    // compareAndSet.
                    towers?.firstOrNull { it?.towerId?.toHexString() == TOWER_ID }?.let(done)
                }
            }
            HarborSDK.startTowerDiscovery()
        }
        println("Discovered tower: id ${tower.towerId?.toHexString()}, name \"${tower.towerName}\", firmware ${tower.fwVersion}")

        val connected = await<Pair<String?, Error?>>("connection") { done ->
            HarborSDK.connectToTower(tower) { name, error -> done(name to error) }
        }
        println("Connected: ${connected.first ?: "error ${connected.second?.message}"}")
        assertNull(connected.second)

        // Needs both the login token and the open connection from the steps above.
        val session = await<Pair<Boolean, HarborError?>>("session") { done ->
            HarborSDK.establishSession(tower.towerId, 600, SessionPermission.LOCKER_PICKUP) { ok, error -> done(ok to error) }
        }
        println("establishSession: ${session.first}${describe(session.second)}")
        assertTrue(session.first)

        val lockers = await<Pair<Map<Long, Long>?, HarborError?>>("available lockers") { done ->
            HarborSDK.sendFindAvailableLockers { map, error -> done(map to error) }
        }
        println("Available lockers (id -> type): ${lockers.first?.toSortedMap()}${describe(lockers.second)}")
        // An empty or missing map would make the max() below throw, so the map is checked here
        // first.
        assertTrue(!lockers.first.isNullOrEmpty())

        // The parcel goes into a locker of the largest type available.
        val lockerType = lockers.first!!.values.max().toInt()
        println("Opening an available locker of type $lockerType")
        val opened = await<Pair<Int?, HarborError?>>("open locker") { done ->
            HarborSDK.sendOpenAvailableLocker(
                matchLockerType = lockerType, matchAvailable = true, matchToken = null,
                lockerToken = "parcel-42".encodeToByteArray(), lockerAvailable = false,
                clientInfo = "example pickup".encodeToByteArray(),
            ) { id, error -> done(id to error) }
        }
        println("Opened locker: ${opened.first}${describe(opened.second)}")
        assertNotNull(opened.first)

        // Only the error is asserted, because the door may be open or closed and both are valid
        // outcomes.
        val door = await<Pair<Boolean, HarborError?>>("door state") { done ->
            HarborSDK.sendCheckLockerDoor { open, error -> done(open to error) }
        }
        println("Locker ${opened.first} door: ${if (door.first) "open" else "closed"}${describe(door.second)}")
        assertNull(door.second)

        // ConnectionJobsTest calls this with the same arguments and checks that the session is
        // cleared and the link dropped.
        val ended = await<Pair<Boolean, HarborError?>>("session end") { done ->
            HarborSDK.sendTerminateSession(0, null, true) { ok, error -> done(ok to error) }
        }
        println("sendTerminateSession: ${ended.first}${describe(ended.second)}")
        assertTrue(ended.first)
    }

    /**
     * Returns an empty string when there is no error, so each println reads cleanly on success.
     */
    private fun describe(error: HarborError?): String =
        if (error == null) "" else " (error ${error.errorCode}: ${error.errorMessage})"

    /**
     * Starts an SDK call and waits for its result. The SDK answers on background threads and on the
     * main looper, so the wait idles the main looper (this test's thread) every 10 ms.
     */
    private fun <T> await(what: String, timeoutMillis: Long = 15_000, start: (done: (T) -> Unit) -> Unit): T {
        // PENDING is a sentinel separate from every possible result, null included. A null answer,
        // such as a null login code, therefore still ends the wait.
        val result = AtomicReference<Any?>(PENDING)
        // The SDK may answer from a background thread, hence the AtomicReference. compareAndSet
        // keeps only the first answer and ignores any that follow.
        start { value -> result.compareAndSet(PENDING, value) }
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (result.get() === PENDING) {
            // idle() runs every task queued on the main looper, which is where the SDK posts part
            // of its callbacks.
            shadowOf(Looper.getMainLooper()).idle()
            // Rechecks after idling so a result that arrived during idle() returns at once,
            // without the 10 ms sleep.
            if (result.get() !== PENDING) break
            if (System.currentTimeMillis() > deadline) fail("No $what result within $timeoutMillis ms")
            // The sleep gives background threads time to run before the next idle().
            Thread.sleep(10)
        }
        // The cast is unchecked: T comes only from the call site, so a wrong T fails where the
        // value is used, not here.
        @Suppress("UNCHECKED_CAST")
        return result.get() as T
    }

    private companion object {
        /**
         * Upper case, 16 hex characters (8 bytes), matching the form toHexString produces, so the
         * string comparison during discovery can match.
         */
        const val TOWER_ID = "00112233AABBCCDD"
        val PENDING = Any()
    }
}
