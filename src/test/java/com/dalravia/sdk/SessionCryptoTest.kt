/*
 * Two BlinkSession objects, one standing for the client and one for the tower, run key derivation,
 * payload encryption and wrapping against each other. sessionPair gives both the same seed, grant
 * nonce and request nonce. Each test then derives keys on both sides and checks that one side
 * opens what the other produced. It also checks that changing one byte of a MAC or a wrapped frame
 * makes the open throw PacketErrorException. The top-level assertThrows defined here is also used
 * by RulesTest in the same package.
 */
package com.dalravia.sdk

import com.dalravia.sdk.BLE.BLECommunicator
import com.dalravia.sdk.BLE.BLEManager
import com.dalravia.sdk.Crypto.HMAC
import com.dalravia.sdk.Crypto.encryptAES128_CTR_IV
import com.dalravia.sdk.Helpers.randomCryptoBytes
import com.dalravia.sdk.LuxerBlink.Packet
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.OpenAvailableLocker
import com.dalravia.sdk.LuxerBlink.Packets.LockerCommands.OpenAvailableLockerInnerEnvelope
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.GrantSessionPayload
import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket
import com.dalravia.sdk.Models.BlinkSession
import com.dalravia.sdk.Utils.HarborLogLevel
import com.dalravia.sdk.Utils.HarborLogger
import com.dalravia.sdk.Utils.SharedContext
import com.google.iot.cbor.CborMap
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Session key derivation, wrapping and its MAC check, as the SDK and a tower each do them. */
@RunWith(RobolectricTestRunner::class)
class SessionCryptoTest {

    /** The client's session and the tower's, holding the same seed, request nonce and grant nonce. */
    private fun sessionPair(): Pair<BlinkSession, BlinkSession> {
        // A 32-byte seed and a 16-byte grant nonce, random on every run.
        val seed = randomCryptoBytes(32)
        val grantNonce = randomCryptoBytes(16)
        val client = BlinkSession().apply { sessionSeedKey = seed; sessionGrantNonce = grantNonce }
        val tower = BlinkSession().apply {
            // The tower copies the request nonce the client's BlinkSession already holds, so all
            // three derivation inputs match.
            sessionSeedKey = seed; sessionGrantNonce = grantNonce; sessionRequestNonce = client.sessionRequestNonce
        }
        return client to tower
    }

    @Test
    fun bothSidesDeriveTheSameKeysAndAnotherNonceGivesOthers() {
        val (client, tower) = sessionPair()
        client.generateGrantSessionKeys(); tower.generateGrantSessionKeys()
        assertArrayEquals(client.grantSessionAuthKey, tower.grantSessionAuthKey)
        assertArrayEquals(client.grantSessionEncryptKey, tower.grantSessionEncryptKey)
        // The auth key is 32 bytes and the encrypt key 16, the key size of AES-128.
        assertEquals(32, client.grantSessionAuthKey!!.size)
        assertEquals(16, client.grantSessionEncryptKey!!.size)

        val sessionKey = randomCryptoBytes(32)
        client.sessionKey = sessionKey; tower.sessionKey = sessionKey
        client.generateSessionKeys(); tower.generateSessionKeys()
        assertArrayEquals(client.sessionEncryptKey, tower.sessionEncryptKey)
        // Session keys come out different from grant keys even though both sides share the seed.
        assertFalse(client.sessionEncryptKey!!.contentEquals(client.grantSessionEncryptKey))

        // A new BlinkSession with the same session key and grant nonce but not the client's
        // request nonce derives a different auth key. This shows the request nonce is part of the
        // derivation.
        val other = BlinkSession().apply { this.sessionKey = sessionKey; sessionGrantNonce = client.sessionGrantNonce }
        other.generateSessionKeys()
        assertFalse(other.sessionAuthKey!!.contentEquals(client.sessionAuthKey))
    }

    @Test
    fun grantPayloadOpensOnlyWithItsMac() {
        val (client, tower) = sessionPair()
        client.generateGrantSessionKeys(); tower.generateGrantSessionKeys()
        val grant = GrantSessionPayload().apply {
            sessionGrantNonce = tower.sessionGrantNonce!!; sessionId = randomCryptoBytes(16); sessionKey = randomCryptoBytes(32)
        }
        // The tower encrypts the grant map with its grant encrypt key; the result carries the IV
        // and the ciphertext separately.
        val sealed = CborMap.create(grant.toMap()).toCborByteArray().encryptAES128_CTR_IV(tower.grantSessionEncryptKey!!)
        val payload = byteArrayOf(0) + sealed.iv + sealed.cipherText
        // The MAC covers the whole payload, leading byte included, and carries its own leading
        // byte.
        val payloadAuth = byteArrayOf(0) + HMAC(payload, tower.grantSessionAuthKey!!)

        // The client derived the same keys, so it can check the MAC and decrypt the payload back
        // into the same session id and key.
        val opened = client.decryptPayload(payload, payloadAuth)
        assertArrayEquals(grant.sessionId, opened.sessionId)
        assertArrayEquals(grant.sessionKey, opened.sessionKey)

        // Byte 5 lies inside the HMAC, past the leading byte, so changing it must make
        // decryptPayload throw.
        payloadAuth[5] = (payloadAuth[5] + 1).toByte()
        assertThrows<PacketErrorException> { client.decryptPayload(payload, payloadAuth) }
    }

    @Test
    fun wrappedCommandUnwrapsOnTheOtherSideAndATamperedOneIsRefused() {
        val (client, tower) = sessionPair()
        val key = randomCryptoBytes(32)
        // Both sides get the same session key and session id, then derive the session keys from
        // them.
        for (s in listOf(client, tower)) { s.sessionKey = key; s.sessionId = byteArrayOf(7, 7); s.generateSessionKeys() }
        val logger = HarborLogger("test", null, { HarborLogLevel.ERROR }, SharedContext())
        val manager = BLEManager(logger, BLECommunicator(RuntimeEnvironment.getApplication(), logger))
        manager.session = client
        // The client's counter starts at 4, and the unwrapped packet below carries 5, so preparing
        // a packet advances the counter before use.
        client.packetNumber = 4

        val frame = manager.preparePacketToSend(OpenAvailableLocker(2, true, null, byteArrayOf(1), false, byteArrayOf(9)))
        // The frame's CBOR decodes as the outer WrapperPacket that the tower receives.
        val outer = Packet.inflate(WrapperPacket::class.java, frame.toCborByteArray())!!
        val inner = SessionPacket.inflate(OpenAvailableLockerInnerEnvelope::class.java, tower.unwrap(outer))!!
        assertEquals(2, inner.matchLockerType)
        assertEquals(5, inner.packetNumber)
        assertArrayEquals(byteArrayOf(7, 7), inner.sessionId)

        // Changing one byte of the inner wrapper makes the tower's unwrap throw instead of
        // returning altered content.
        outer.innerWrapper[20] = (outer.innerWrapper[20] + 1).toByte()
        assertThrows<PacketErrorException> { tower.unwrap(outer) }
    }

    @Test
    fun nothingIsWrappedBeforeTheSessionKeysExist() {
        // A session with no derived keys returns null from wrap rather than a packet.
        assertNull(BlinkSession().wrap(CborMap.create()))
    }
}

/**
 * Passes when block throws a T, rethrows any other throwable unchanged, and fails with an
 * AssertionError naming T when nothing is thrown. Reified T is what makes the `e is T` check
 * possible.
 */
inline fun <reified T : Throwable> assertThrows(block: () -> Unit) {
    try { block() } catch (e: Throwable) { if (e is T) return; throw e }
    throw AssertionError("expected ${T::class.java.simpleName}")
}
