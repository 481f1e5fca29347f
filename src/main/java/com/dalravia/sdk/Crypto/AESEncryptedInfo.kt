/*
 * Pairs the random IV with its ciphertext; decryption needs both.
 */
package com.dalravia.sdk.Crypto

data class AESEncryptedInfo(val iv: ByteArray, val cipherText: ByteArray)
