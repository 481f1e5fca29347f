/*
 * Computes a 32-byte HMAC-SHA256 tag over the receiver bytes using the given key, and wraps any
 * provider or key failure in a RuntimeException.
 */
package com.dalravia.sdk.Crypto

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

fun ByteArray.HMAC(key: ByteArray): ByteArray
{
    try {
        val sha256_HMAC = Mac.getInstance("HmacSHA256")
        val secretKey = SecretKeySpec(key, "HmacSHA256")
        sha256_HMAC.init(secretKey)
        return sha256_HMAC.doFinal(this)
    } catch (e: Exception) {
        throw RuntimeException("Failed to calculate hmac-sha256", e)
    }
}

/**
 * Delegates to the extension, with the data passed first for callers that use the plain-function
 * form.
 */
@JvmName("HMACOf") fun HMAC(data: ByteArray, key: ByteArray): ByteArray = data.HMAC(key)
