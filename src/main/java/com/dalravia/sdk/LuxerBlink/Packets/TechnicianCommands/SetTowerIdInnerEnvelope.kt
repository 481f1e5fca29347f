/*
 * Carries a tower id as a byte array in a session packet. It is built from bytes or from a decoded
 * CBOR map read through getBstr. encodedFields writes the id back under the TOWER_ID key, and both
 * directions use that same key.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class SetTowerIdInnerEnvelope: SessionPacket {

    /**
     * Stores the caller's array reference itself, so later changes to that array show up in this
     * packet.
     */
    constructor(towerId: ByteArray) {
        this.towerId = towerId
    }

    /**
     * The base CBOR constructor runs before the id is read.
     */
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        towerId = cbor.getBstr(PacketField.TOWER_ID)
    }

    override var type: Int = PacketType.SET_TOWER_ID.type

    override fun encodedFields(): Map<CborObject, CborObject> =
        mutableMapOf<CborObject, CborObject>().apply {
            this[PacketField.TOWER_ID] = towerId
        }

    /**
     * An empty array is only the initializer value; both constructors replace it.
     */
    var towerId = ByteArray(0)
}
