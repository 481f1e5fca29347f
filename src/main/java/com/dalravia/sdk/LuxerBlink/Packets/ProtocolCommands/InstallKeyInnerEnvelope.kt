/*
 * Carries what is needed to install a key (id, rotation, expiry, key bytes and locator) and
 * converts it to and from CBOR. The expiry is kept as a Date but travels as whole seconds, so
 * encoding and decoding scale by 1000.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.getLong
import com.dalravia.sdk.Helpers.getOptionalInteger
import com.dalravia.sdk.Helpers.getString
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

import java.util.Date

class InstallKeyInnerEnvelope: SessionPacket {

    override var type: Int = PacketType.INSTALL_KEY.type
    /**
     * keyId and keyRotation have no default, so every constructor must assign both.
     */
    var keyId: Int
    var keyRotation: Int
    var keyExpires: Date = Date(0)
    var keyData: ByteArray = ByteArray(0)
    var keyLocator: String = ""

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        var map = mutableMapOf<CborObject, CborObject>()
        map[PacketField.KEY_ID] = keyId
        map[PacketField.KEY_ROTATION] = keyRotation
        // Integer division drops milliseconds: a Date at 1,500 ms encodes as 1, which decodes back
        // as 1,000 ms.
        map[PacketField.KEY_EXPIRES] = keyExpires.time / 1000
        map[PacketField.KEY_DATA] = keyData
        map[PacketField.KEY_LOCATOR] = keyLocator
        return map
    }

    constructor(cbor: CborMap): super(cbor) {
        keyId = getInteger(cbor, PacketField.KEY_ID)
        keyRotation = getInteger(cbor, PacketField.KEY_ROTATION)
        val keyExpiresSeconds = getOptionalInteger(cbor, PacketField.KEY_EXPIRES) ?: getLong(cbor, PacketField.KEY_EXPIRES) // read as a long when the expiry is beyond Int range
        // toLong brings the value to one type whichever of the two readers supplied it, before it
        // is scaled back to milliseconds.
        this.keyExpires = Date(keyExpiresSeconds.toLong() * 1000)
        this.keyData = getBstr(cbor, PacketField.KEY_DATA)
        this.keyLocator = getString(cbor, PacketField.KEY_LOCATOR)
    }

    constructor(keyId: Int, keyRotation: Int, keyExpires: Date, keyData: ByteArray, keyLocator: String): super() {
        this.keyId = keyId
        this.keyRotation = keyRotation
        this.keyExpires = keyExpires
        this.keyData = keyData
        this.keyLocator = keyLocator
    }

}
