package com.dalravia.sdk.Helpers

import java.security.SecureRandom

/**
 * Upper-case hex, two characters a byte: the form the token cache keys and tower-id comparisons use.
 */
fun ByteArray.toHexString(): String = joinToString("") { "%02X".format(it) }

@JvmName("toHexStringOf") fun toHexString(bytes: ByteArray): String = bytes.toHexString()

/**
 * Decodes a hex string such as "D9D9F7", in either case, two characters a byte.
 */
fun ByteArray(hex: String): ByteArray = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

@JvmName("hexToByteArray") fun String.ByteArray(): ByteArray = ByteArray(this)

/**
 * Splits into consecutive pieces of at most size bytes, in order; the last one may be shorter.
 */
fun ByteArray.split(size: Int): List<ByteArray> = (indices step size).map { copyOfRange(it, minOf(it + size, this.size)) }

fun randomCryptoBytes(count: Int): ByteArray = ByteArray(count).also { SecureRandom().nextBytes(it) }
