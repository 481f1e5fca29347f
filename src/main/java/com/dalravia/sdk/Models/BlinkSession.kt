/*
 * Holds the key material for one encrypted session, starting from a random 16-byte request nonce.
 * Callers set the seed or session key and the grant nonce, and HKDF-SHA256 then turns each set
 * into a 32-byte authentication key and a 16-byte encryption key. The grant keys check and decrypt
 * the grant payload. The session keys wrap outgoing CBOR maps with AES-128 CTR and HMAC, and check
 * and decrypt incoming wrappers. The key generators do nothing unless their inputs are set first.
 */
package com.dalravia.sdk.Models

import at.favre.lib.crypto.HKDF
import com.google.iot.cbor.CborMap
import com.dalravia.sdk.Crypto.HMAC
import com.dalravia.sdk.Crypto.decryptBinaryPacket
import com.dalravia.sdk.Crypto.encryptAES128_CTR_IV
import com.dalravia.sdk.Helpers.randomCryptoBytes
import com.dalravia.sdk.LuxerBlink.PacketError
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands.GrantSessionPayload
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class BlinkSession {
    /**
     * Created once for each instance and mixed into both derivations, so the same instance must be
     * used for the whole exchange.
     */
    var sessionRequestNonce: ByteArray = randomCryptoBytes(16)
    var sessionAuthKey: ByteArray? = null
    var sessionEncryptKey: ByteArray? = null
    var towerId: ByteArray? = null
    var packetNumber: Int = 0
    var sessionSeedKey: ByteArray? = null
    var sessionKey: ByteArray? = null
    var sessionId: ByteArray? = null
    var sessionGrantNonce: ByteArray? = null
    var grantSessionAuthKey: ByteArray? = null
    var grantSessionEncryptKey: ByteArray? = null

    fun generateGrantSessionKeys() {
        // If either input is null, nothing happens and the grant keys keep their earlier values.
        sessionSeedKey?.let {
            sessionGrantNonce?.let {
                // The input is the seed key, then the 16-byte request nonce, then the grant nonce,
                // with an empty salt. The info labels "authenticate" and "encrypt" make the two
                // keys differ even though the input is the same.
                val inputKeyBlob = sessionSeedKey!! + sessionRequestNonce + sessionGrantNonce!!
                grantSessionAuthKey = HKDF.fromHmacSha256().extractAndExpand(ByteArray(0), inputKeyBlob, "authenticate".encodeToByteArray(), 32)
                grantSessionEncryptKey = HKDF.fromHmacSha256().extractAndExpand(ByteArray(0), inputKeyBlob, "encrypt".encodeToByteArray(), 16)
            }
        }
    }

    fun generateSessionKeys() {
        // Same derivation as the grant keys, but it uses sessionKey; it does nothing if either
        // input is null.
        sessionKey?.let {
            sessionGrantNonce?.let {
                val inputKeyBlob = sessionKey!! + sessionRequestNonce + sessionGrantNonce!!
                sessionAuthKey = HKDF.fromHmacSha256().extractAndExpand(ByteArray(0), inputKeyBlob, "authenticate".encodeToByteArray(), 32)
                sessionEncryptKey = HKDF.fromHmacSha256().extractAndExpand(ByteArray(0), inputKeyBlob, "encrypt".encodeToByteArray(), 16)
            }
        }
    }

    /**
     * Returns null until generateSessionKeys has produced both keys. Each returned part starts
     * with a 0x00 byte, and the MAC covers innerWrapper including that byte.
     */
    fun wrap(cborMap: CborMap) : Pair<ByteArray, ByteArray>? {
        val authKey = this.sessionAuthKey ?: return null
        val encryptKey = this.sessionEncryptKey ?: return null

        val encryptedInfo = encryptAES128_CTR_IV(cborMap.toCborByteArray(), encryptKey)
        val innerWrapper = byteArrayOf(0x00) + encryptedInfo.iv + encryptedInfo.cipherText
        val innerAuth = byteArrayOf(0x00) + HMAC(innerWrapper, authKey)
        return Pair(innerWrapper, innerAuth)
    }

    @Throws(PacketErrorException::class)
    fun unwrap(wrapper: WrapperPacket) : ByteArray{
        // Throws NullPointerException if the session keys were never derived.
        val expectedAuth = HMAC(wrapper.innerWrapper, sessionAuthKey!!)
        // Compares bytes 1 to 32 of innerAuth, skipping the leading byte. An innerAuth shorter
        // than 33 bytes makes copyOfRange throw.
        if(!expectedAuth.contentEquals(wrapper.innerAuth.copyOfRange(1, 33)))
            throw PacketError.DECRYPTION_FAILED.asPacketErrorException()

        return wrapper.innerWrapper.decryptBinaryPacket(sessionEncryptKey!!)
    }

    fun decryptPayload(payload: ByteArray, payloadAuth: ByteArray) : GrantSessionPayload {
        val encryptKey = this.grantSessionEncryptKey ?: throw PacketError.DECRYPTION_FAILED.asPacketErrorException()
        val authKey = this.grantSessionAuthKey ?: throw PacketError.DECRYPTION_FAILED.asPacketErrorException()
        val expectedMac = HMAC(payload, authKey)

        // Unlike unwrap, this compares every byte after the first rather than a fixed 32.
        if(!expectedMac.contentEquals(payloadAuth.copyOfRange(1, payloadAuth.size)))
            throw PacketError.DECRYPTION_FAILED.asPacketErrorException()

        val plainText = payload.decryptBinaryPacket(encryptKey)

        return GrantSessionPayload(CborMap.createFromCborByteArray(plainText))
    }
}
