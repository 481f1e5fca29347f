/*
 * Eight-byte tower identifier, taken from 16 hex characters or from raw bytes, with equality by
 * content.
 */
package com.dalravia.sdk.Models

class TowerId : ByteArrayKey {
    //A 16 character hex string ex: "AF9C49320BC9A98f"
    @Throws(InvalidTowerId::class)
    constructor(hexString: String) : super() {
        if(hexString.length != 16) throw InvalidTowerId("Invalid tower Id length, should be 16 characters")
        this.byteData = ByteArray(hexString.length / 2)
        for (i in this.byteData.indices) {
            val index = i * 2
            // Each pair of characters becomes one byte, so "AF" gives 175, stored as -81. A
            // non-hex character throws NumberFormatException rather than InvalidTowerId.
            byteData[i] = hexString.substring(index, index + 2).toInt(16).toByte()
        }
    }

    @Throws(InvalidTowerId::class)
    constructor(towerIdBytes: ByteArray) : super(towerIdBytes){
        // The array is stored as given, without a copy.
        if(towerIdBytes.size != 8) throw InvalidTowerId("Invalid tower Id length, should be 8 bytes")
    }
}
