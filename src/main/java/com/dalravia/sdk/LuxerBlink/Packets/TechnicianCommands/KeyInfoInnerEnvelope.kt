/*
 * Carries a key's validity flag, sunset flag, expiry number and locator string as the inner body
 * of a KEY_INFO session packet. One constructor passes a decoded CborMap to the base SessionPacket
 * and then reads the four properties from it. The other takes the four values directly.
 * encodedFields writes the same four PacketField keys that the map constructor reads, so a decoded
 * instance re-encodes under the keys it came from.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBoolean
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.getString
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class KeyInfoInnerEnvelope : SessionPacket {

    override var type: Int = PacketType.KEY_INFO.type
    /**
     * These three properties have no initialiser, so Kotlin requires every constructor to assign
     * them, and a new constructor that skips one will not compile.
     */
    var keyValid: Boolean
    var keySunset: Boolean
    var keyExpires: Int
    var keyLocator: String = ""

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap): super(cbor) {
        keyValid = getBoolean(cbor, PacketField.KEY_VALID)
        keySunset = getBoolean(cbor, PacketField.KEY_SUNSET)
        keyExpires = getInteger(cbor, PacketField.KEY_EXPIRES)
        keyLocator = getString(cbor, PacketField.KEY_LOCATOR)
    }

    constructor(
        keyValid: Boolean,
        keySunset: Boolean,
        keyExpires: Int,
        keyLocator: String
    ) {
        this.keyValid = keyValid
        this.keySunset = keySunset
        this.keyExpires = keyExpires
        this.keyLocator = keyLocator
    }

    override fun encodedFields(): Map<CborObject, CborObject> {
        val fields = mutableMapOf<CborObject, CborObject>()

        fields[PacketField.KEY_VALID] = keyValid
        fields[PacketField.KEY_SUNSET] = keySunset
        fields[PacketField.KEY_EXPIRES] = keyExpires
        fields[PacketField.KEY_LOCATOR] = keyLocator

        return fields
    }

}
