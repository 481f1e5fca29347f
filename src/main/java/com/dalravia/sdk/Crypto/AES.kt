/*
 * Provides AES in CTR mode without padding. Encryption draws a fresh 16-byte random IV and returns
 * it with the ciphertext. Binary-packet decryption skips byte 0, takes bytes 1 to 16 as the IV and
 * decrypts the rest. Top-level wrappers take the data as their first argument.
 */
package com.dalravia.sdk.Crypto

import com.dalravia.sdk.Helpers.randomCryptoBytes
import com.dalravia.sdk.LuxerBlink.PacketError
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

// Bytes 1..16 of the packet hold the IV, everything after is the ciphertext
@Throws(PacketErrorException::class)
fun ByteArray.decryptBinaryPacket(encryptionKey: ByteArray) : ByteArray = copyOfRange(1,17)
        .let { copyOfRange(17, this.size).decryptAES128_CTR_IV(encryptionKey, it) }
        ?: throw PacketError.DECRYPTION_FAILED.asPacketErrorException()

/**
 * CTR output has the same length as its input. The key length selects the AES variant, with 16
 * bytes giving AES-128; an invalid key or IV length makes init throw.
 */
fun ByteArray.decryptAES128_CTR_IV(key: ByteArray, iv: ByteArray?): ByteArray
{
    val cipher = Cipher.getInstance("AES/CTR/NoPadding")

    val aesKey = SecretKeySpec(key, "AES")
    val ivSpec = IvParameterSpec(iv)

    cipher.init(Cipher.DECRYPT_MODE, aesKey, ivSpec)

    return cipher.doFinal(this)
}

fun ByteArray.encryptAES128_CTR_IV(key: ByteArray): AESEncryptedInfo
{
    // A new random IV for each call keeps the same key from reusing a counter stream.
    val iv = randomCryptoBytes(16)

    val cipher = Cipher.getInstance("AES/CTR/NoPadding")

    val aesKey = SecretKeySpec(key, "AES")
    val ivSpec = IvParameterSpec(iv)

    cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivSpec)

    return AESEncryptedInfo(iv, cipher.doFinal(this))
}

// BlinkSession and BLEManager call these with the data as first argument.
@JvmName("decryptBinaryPacketOf") fun decryptBinaryPacket(data: ByteArray, encryptionKey: ByteArray): ByteArray = data.decryptBinaryPacket(encryptionKey)
@JvmName("encryptAES128_CTR_IVOf") fun encryptAES128_CTR_IV(data: ByteArray, key: ByteArray): AESEncryptedInfo = data.encryptAES128_CTR_IV(key)
