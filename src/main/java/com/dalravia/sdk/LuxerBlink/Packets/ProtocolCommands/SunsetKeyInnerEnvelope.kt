/*
 * Carries keyId and keyRotation for a session packet of type SUNSET_KEY. The two-integer
 * constructor is for building a command, and the CborMap constructor is for decoding one.
 * encodedFields supplies just these two entries, and the SessionPacket base handles the remaining
 * session fields.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class SunsetKeyInnerEnvelope: SessionPacket
{
    override var type: Int = PacketType.SUNSET_KEY.type
    var keyId: Int
    var keyRotation: Int

    constructor(keyId: Int, keyRotation: Int): super() {
        this.keyId = keyId
        this.keyRotation = keyRotation
    }

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap): super(cbor) {
        // Both fields are read after the base constructor has read the session fields.
        keyId = cbor.getInteger(PacketField.KEY_ID)
        keyRotation = cbor.getInteger(PacketField.KEY_ROTATION)
    }
    
    // Writes the same two keys the map constructor reads, so keyId 7 with rotation 2 decodes back
    // to 7 and 2.
    override fun encodedFields(): Map<CborObject, CborObject> {
        return mutableMapOf<CborObject, CborObject>().apply {
            set(PacketField.KEY_ID, keyId)
            set(PacketField.KEY_ROTATION, keyRotation)
        }
    }
}
