/*
 * Carries a tower name string as a session packet. It is built from a value or from a decoded CBOR
 * map. encodedFields writes the name back under TOWER_NAME, the same key the CBOR constructor
 * reads, so a decoded packet re-encodes to the same field.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getString
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class SetTowerNameInnerEnvelope: SessionPacket {

    constructor(towerName: String) {
        this.towerName = towerName
    }

    /**
     * Base CBOR decoding happens before the name is read.
     */
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        towerName = cbor.getString(PacketField.TOWER_NAME)
    }

    override var type: Int = PacketType.SET_TOWER_NAME.type

    /**
     * Builds a new map on every call.
     */
    override fun encodedFields(): Map<CborObject, CborObject> =
        mutableMapOf<CborObject, CborObject>().apply {
            this[PacketField.TOWER_NAME] = towerName
        }

    /**
     * The empty default is replaced by whichever constructor runs.
     */
    var towerName = ""
}
