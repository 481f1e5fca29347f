package com.dalravia.sdk.jobs

import android.os.Looper
import com.dalravia.sdk.BLE.BlinkHandlerResult
import com.dalravia.sdk.LuxerBlink.BlinkError
import com.dalravia.sdk.LuxerBlink.Packet
import com.dalravia.sdk.LuxerBlink.PacketError
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands.DeviceInfoInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands.GetDeviceInfo
import com.dalravia.sdk.Models.HarborError
import com.dalravia.sdk.PublicInterface.HarborSDK
import com.dalravia.standin.tower.OpenLockerPayload
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J7 to J10 and J14: the locker commands and raw packets, in a session; and no session at all. */
@RunWith(RobolectricTestRunner::class)
class LockerJobsTest : HarborWorld() {

    /**
     * Opens an available locker of the given type and stores the token on it (checked as tokenText
     * below); returns (locker id, error). The other arguments are fixed because no test here
     * varies them.
     */
    private fun openAvailable(type: Int?, token: String) = await<Pair<Int?, HarborError?>> { done ->
        HarborSDK.sendOpenAvailableLocker(type, true, null, token.encodeToByteArray(), false, "pickup".encodeToByteArray(), pair(done))
    }

    @Test
    fun findsLockersAvailableOrByToken() {
        inSession()
        // The map is locker id to type: lockers 1, 2 and 4 with types 1, 2 and 3. Locker 3 is left
        // out because it was created with available = false.
        assertEquals(mapOf(1L to 1L, 2L to 2L, 4L to 3L) to null, await { done -> HarborSDK.sendFindAvailableLockers(pair(done)) })
        // The token search finds only locker 3, whose type is 2, even though that locker is not
        // available.
        assertEquals(mapOf(3L to 2L) to null, await { done ->
            HarborSDK.sendFindLockersWithToken(false, "parcel-17".encodeToByteArray(), pair(done))
        })
    }

    @Test
    fun opensLockersAndReopensTheLastOne() {
        inSession()
        // Type 3 matches only locker 4, so locker 4 is the one opened and the one that now holds
        // "parcel-42".
        assertEquals(4 to null, openAvailable(3, "parcel-42"))
        assertEquals("parcel-42", tower.locker(4).tokenText)
        assertFalse(tower.locker(4).available)
        // The door is closed first so that doorOpen being true afterwards can only come from the
        // reopen, which acts on the last opened locker, 4.
        tower.closeDoor(4)
        assertEquals(4 to null, await { done -> HarborSDK.sendReopenLocker(pair(done)) })
        assertTrue(tower.locker(4).doorOpen)

        // The payload is sealed for locker 3's token, so locker 3 opens although it is unavailable
        // to the open-available path.
        val sealed = OpenLockerPayload.seal(TOWER_ID, lockerToken = "parcel-17".encodeToByteArray())
        assertEquals(3 to null, await { done -> HarborSDK.sendOpenLockerWithToken(sealed.payload, sealed.payloadAuth, pair(done)) })
        // No available locker of that type: the tower's error comes back with its text.
        val (none, error) = openAvailable(9, "x")
        assertNull(none)
        assertEquals(502, error!!.errorCode)
        assertEquals(BlinkError.descriptionForErrorId(502), error.errorMessage)
    }

    @Test
    fun checksOneDoorAndAllDoors() {
        inSession()
        // Opens locker 1, the only type-1 locker; the check below reads the door of this last
        // opened locker.
        openAvailable(1, "p")
        assertEquals(true to null, await { done -> HarborSDK.sendCheckLockerDoor(pair(done)) })
        tower.closeDoor(1)
        assertEquals(false to null, await { done -> HarborSDK.sendCheckLockerDoor(pair(done)) })
        // Final door states are locker 1 closed, locker 2 forced open, and lockers 3 and 4
        // untouched. That gives one byte per locker in id order: 0, 1, 0, 0.
        tower.locker(2).doorOpen = true
        val (doors, error) = await<Pair<ByteArray?, HarborError?>> { done -> HarborSDK.sendCheckAllLockerDoors(pair(done)) }
        assertNull(error)
        assertArrayEquals(byteArrayOf(0, 1, 0, 0), doors)
    }

    @Test
    fun changesTheOpenedLockerOnTheTowersAck() {
        inSession()
        // Type 2 opens locker 2, since locker 3 is unavailable; the keypad, tap and revert
        // commands below all act on locker 2.
        openAvailable(2, "parcel-42")
        assertEquals(true to null, ack { HarborSDK.sendSetKeypadCode("4711", true, "next".encodeToByteArray(), true, it) })
        assertEquals("4711", tower.locker(2).keypadCode)
        assertEquals(true to null, ack { HarborSDK.sendTapLocker(200, 3, it) })
        assertEquals(3, tower.locker(2).taps)
        // Reverting undoes the open: locker 2 is available again and its token is cleared to empty
        // text.
        assertEquals(true to null, ack { HarborSDK.sendRevertLockerState("undo".encodeToByteArray(), it) })
        assertTrue(tower.locker(2).available)
        assertEquals("", tower.locker(2).tokenText)
    }

    @Test
    fun sendsRawAndTypedPackets() {
        inSession()
        // The handler has to return a value, and null is returned here. A successful raw command
        // yields a reply map keyed by field names, which includes packetNumber.
        val (reply, error) = await<Pair<Map<String, Any>?, HarborError?>> { done ->
            HarborSDK.sendRawPacket(command(PacketType.SET_TOWER_NAME, PacketField.TOWER_NAME to "Hall")) { map, e -> done(map to e); null }
        }
        assertNull(error)
        assertTrue(reply!!.containsKey("packetNumber"))
        assertEquals("Hall", tower.name)

        // Two bytes that do not form a CBOR map get no reply map; they come back with the error
        // code of PacketError.FAULT.
        val (none, fault) = await<Pair<Map<String, Any>?, HarborError?>> { done ->
            HarborSDK.sendRawPacket(byteArrayOf(0x01, 0x02)) { map, e -> done(map to e); null }
        }
        assertNull(none)
        assertEquals(PacketError.FAULT.asHarborError().errorCode, fault!!.errorCode)

        // A raw packet the tower refuses: no reply map, and the tower's error.
        val unknownLocker = command(PacketType.SET_LOCKER_AVAILABLE, PacketField.LOCKER_ID to 99, PacketField.LOCKER_AVAILABLE to true)
        val (noReply, refused) = await<Pair<Map<String, Any>?, HarborError?>> { done ->
            HarborSDK.sendRawPacket(unknownLocker) { map, e -> done(map to e); null }
        }
        assertNull(noReply)
        assertEquals(502, refused!!.errorCode)

        // The typed call names the response class and casts the packet to it. The device info
        // shows the name the raw SET_TOWER_NAME packet set above.
        val info = await<Packet?> { done ->
            HarborSDK.sendPacket(GetDeviceInfo(), DeviceInfoInnerEnvelope::class.java) { packet, _, _ -> done(packet); BlinkHandlerResult.COMPLETED }
        } as DeviceInfoInnerEnvelope
        assertEquals("Hall", info.towerName)
        assertArrayEquals(tower.towerId, info.towerId)
    }

    @Test
    fun aCommandCutOffByARescanDoesNotTimeOutTheNextOne() {
        inSession()
        // This command is not awaited, so it is still in flight when the reconnect below cuts the
        // link.
        HarborSDK.sendPacket(GetDeviceInfo(), DeviceInfoInnerEnvelope::class.java) { _, _, _ -> BlinkHandlerResult.COMPLETED }
        connect() // the rescan drops the link before that command is answered; then the tower is connected again
        val replies = mutableListOf<HarborError?>()
        await<Unit> { done ->
            HarborSDK.sendPacket(GetDeviceInfo(), DeviceInfoInnerEnvelope::class.java) { _, _, e -> replies += e; done(Unit); BlinkHandlerResult.COMPLETED }
        }
        // Advancing the main looper's clock by 21 s lets any timer left over from the cut-off
        // command fire. The list must still hold only the second command's null error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertEquals(listOf<HarborError?>(null), replies)
    }

    @Test
    fun withoutASessionTheTowerRefusesWithItsErrorText() {
        // No establish call is made here, so the tower has a connection but no session.
        login()
        connect()
        val (ok, error) = ack { HarborSDK.sendTapLocker(100, 1, it) }
        assertFalse(ok)
        assertEquals(202, error!!.errorCode)
        assertEquals("AUTH_NO_SESSION: No active session, required for requested action", error.errorMessage)
    }
}
