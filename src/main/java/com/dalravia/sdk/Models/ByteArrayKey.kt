/*
 * Wraps a byte array with equality and hashing based on its contents, so it works as a hash key.
 */
package com.dalravia.sdk.Models

open class ByteArrayKey(var byteData: ByteArray = ByteArray(0)) {
    override fun hashCode(): Int {
        return byteData.contentHashCode()
    }

    override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Different runtime classes never compare equal, even when their bytes match.
        if (javaClass != other?.javaClass) return false

        other as ByteArrayKey

        return byteData.contentEquals(other.byteData)
    }
}
