/*
 * Unit checks on parsing and lookup rules the SDK relies on. Each test feeds fixed input to one
 * helper (TowerId, HarborError.fromErrorPacket, ErrorUtils.parseError, the packet inflaters,
 * CacheManager, ZoneOffsetSerializer) and compares the result with exact values. The tests share
 * no state except the application's preferences, which only the cache test writes. Robolectric
 * supplies the context CacheManager stores into.
 */
package com.dalravia.sdk

import com.dalravia.sdk.API.ErrorHandling.ErrorUtils
import com.dalravia.sdk.API.SessionPermission
import com.dalravia.sdk.Cache.CacheManager
import com.dalravia.sdk.Cache.SessionTokenCache
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.Helpers.toHexString
import com.dalravia.sdk.LuxerBlink.BlinkError
import com.dalravia.sdk.LuxerBlink.Packet
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.ErrorPacketInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.GrantSession
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.SyncStatusInnerEnvelope
import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.Models.HarborError
import com.dalravia.sdk.Models.InvalidTowerId
import com.dalravia.sdk.Models.TowerId
import com.google.iot.cbor.CborByteString
import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import kotlinx.datetime.UtcOffset
import kotlinx.datetime.serializers.ZoneOffsetSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

/** The rules the jobs rest on: ids and error texts, API error parsing, packet decoding, the token cache. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun towerIdsAndTowerErrorTexts() {
        // The last hex digit is lower case on input, yet byteData prints back in upper case, so
        // parsing accepts either case.
        assertEquals("AF9C49320BC9A98F", TowerId("AF9C49320BC9A98f").byteData.toHexString())
        assertEquals(8, TowerId(ByteArray(8)).byteData.size)
        // Ids of 2 bytes (4 hex characters) and of 7 bytes are refused; only the 8-byte id above
        // is accepted.
        assertThrows<InvalidTowerId> { TowerId("AF9C") }
        assertThrows<InvalidTowerId> { TowerId(ByteArray(7)) }

        // The packet's id 202 takes precedence over the fallback's code 0 and its "CANCEL" text.
        val noSession = HarborError.fromErrorPacket(ErrorPacketInnerEnvelope(202), HarborError(0, "CANCEL"))!!
        assertEquals(202, noSession.errorCode)
        assertEquals(BlinkError.descriptionForErrorId(202), noSession.errorMessage)
        assertEquals("AUTH_NO_SESSION: No active session, required for requested action", noSession.errorMessage)
        // An id with no known description gives the generic text rather than null.
        assertEquals("Unknown error", BlinkError.descriptionForErrorId(2))
        // With no packet at all, the fallback error is returned as it is.
        assertEquals("CANCEL", HarborError.fromErrorPacket(null, HarborError(0, "CANCEL"))!!.errorMessage)
    }

    @Test
    fun apiErrorBodiesAreParsed() {
        // The media type is null, so parsing depends on the body text alone.
        fun parse(body: String) = ErrorUtils.parseError(401, "Unauthorized", ResponseBody.create(null, body))
        assertEquals("Incorrect email or password", parse("""{"detail":"Incorrect email or password"}""").errorMessage)
        // Each list entry becomes the last element of its loc, then ": ", then msg, then a
        // newline. ["body","password"] therefore yields "password: field required\n".
        assertEquals("password: field required\nusername: field required\n",
            parse("""{"detail":[{"loc":["body","password"],"msg":"field required","type":"m"},{"loc":["username"],"msg":"field required","type":"m"}]}""").errorMessage)
        // A body that is not JSON is used as the message unchanged.
        assertEquals("plain failure", parse("plain failure").errorMessage)
        // An empty body falls back to the HTTP message and status code passed in.
        val empty = parse("")
        assertEquals("Unauthorized", empty.errorMessage)
        assertEquals(401, empty.networkErrorCode)
    }

    @Test
    fun packetsDecodeOnlyWithTheirRequiredFields() {
        // statusMap supplies every field, so the decode succeeds and copies the three counters.
        val status = SessionPacket.inflate(SyncStatusInnerEnvelope::class.java, statusMap(withSequence = true))!!
        assertEquals(10, status.syncEventStart)
        assertEquals(3, status.syncEventCount)
        assertEquals(4, status.syncCommandStart)
        // A reply without its sequence number is no packet.
        assertNull(SessionPacket.inflate(SyncStatusInnerEnvelope::class.java, statusMap(withSequence = false)))

        // A clear packet comes as a CBOR byte string; the inflater skips its header and checks the type.
        val grant = mutableMapOf<CborObject, CborObject>()
        // The smallest grant map that decodes: type, timestamp, a nonce and an auth value, with
        // the payload set in the loop.
        grant[PacketField.TYPE] = PacketType.GRANT_SESSION.type
        grant[PacketField.PACKET_TIMESTAMP] = 1
        for (field in listOf(PacketField.SESSION_GRANT_NONCE, PacketField.PAYLOAD_AUTH)) grant[field] = ByteArray(1)
        // Wraps the map's CBOR encoding in a CBOR byte string, the form a clear packet takes on
        // the wire.
        fun clear(map: Map<CborObject, CborObject>) = CborByteString.create(CborMap.create(map).toCborByteArray()).toCborByteArray()
        // Every length decodes, across the header's size steps at 24 and 256 bytes.
        for (size in 0..300) {
            grant[PacketField.PAYLOAD] = ByteArray(size)
            // CBOR writes a byte-string length in the header byte below 24, in one extra byte
            // below 256, and in two extra bytes from 256 up. As the payload grows, the wrapped map
            // crosses each of these steps.
            assertEquals(size, Packet.inflate(GrantSession::class.java, clear(grant))!!.payload.size)
        }
        grant[PacketField.TYPE] = PacketType.ERROR.type
        // The same map with the ERROR type inflates to null as a GrantSession, because the
        // inflater checks the type.
        assertNull(Packet.inflate(GrantSession::class.java, clear(grant)))
    }

    private fun statusMap(withSequence: Boolean): ByteArray {
        val map = mutableMapOf<CborObject, CborObject>()
        map[PacketField.TYPE] = PacketType.SYNC_STATUS.type
        map[PacketField.SESSION_ID] = byteArrayOf(1)
        // With withSequence false the sequence field is left out, and inflate then returns null.
        if (withSequence) map[PacketField.SESSION_SEQUENCE] = 1
        map[PacketField.SYNC_EVENT_START] = 10
        map[PacketField.SYNC_EVENT_COUNT] = 3
        map[PacketField.SYNC_COMMAND_START] = 4
        return CborMap.create(map).toCborByteArray()
    }

    @Test
    fun cachedTokensAreFoundInAnyCaseAndDropWhenExpired() {
        val context = RuntimeEnvironment.getApplication()
        val cache = CacheManager<SessionTokenCache>(context, "key")
        // One token still valid for a minute and one that expired a millisecond ago, saved under a
        // lower-case and an upper-case id.
        cache.saveInCache(token("ab01", Date(System.currentTimeMillis() + 60_000)))
        cache.saveInCache(token("CD02", Date(System.currentTimeMillis() - 1)))
        // Read back from the preferences by a new manager, as after a restart.
        val reloaded = CacheManager<SessionTokenCache>(context, "key")
        // Saved as "ab01" and found as "AB01": lookups ignore case.
        assertEquals("payload", reloaded.getObjectFromCache("AB01")!!.payload)
        // The expired token is not returned, whatever the case of the lookup.
        assertNull(reloaded.getObjectFromCache("cd02"))
        reloaded.deleteObjectFromCache("Ab01")
        // A fresh manager still misses the entry, so the delete reached the stored preferences.
        assertNull(CacheManager<SessionTokenCache>(context, "key").getObjectFromCache("AB01"))
    }

    /**
     * The id fills both the first and the fifth constructor argument.
     */
    private fun token(id: String, expiration: Date) =
        SessionTokenCache(id, "payload", "auth", "seed", id, expiration, SessionPermission.LOCKER_PICKUP)

    @Test
    fun zoneOffsetsRoundTripAndRegionsAreRefused() {
        val offset = Json.decodeFromString(ZoneOffsetSerializer, "\"+02:00\"")
        assertEquals(UtcOffset(hours = 2), offset.offset)
        assertEquals("\"+02:00\"", Json.encodeToString(ZoneOffsetSerializer, offset))
        // A region name is not an offset, so decoding it throws.
        assertThrows<SerializationException> { Json.decodeFromString(ZoneOffsetSerializer, "\"Europe/Berlin\"") }
    }
}
