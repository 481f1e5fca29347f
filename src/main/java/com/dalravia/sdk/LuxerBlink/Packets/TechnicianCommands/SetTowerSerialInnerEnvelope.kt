/*
 * Carries a tower serial string as a session packet. It is built from a value or from a decoded
 * CBOR map. The field uses the INFO_TOWER_SERIAL key rather than a separate setter key. The
 * constructor and encodedFields both use that key, so the serial keeps its place across decode and
 * encode.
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

class SetTowerSerialInnerEnvelope: SessionPacket {

    constructor(towerSerial: String) {
        this.towerSerial = towerSerial
    }

    /**
     * The base CBOR constructor runs first, then the serial is read.
     */
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        towerSerial = cbor.getString(PacketField.INFO_TOWER_SERIAL)
    }

    override var type: Int = PacketType.SET_TOWER_SERIAL.type

    /**
     * Writes under the same key the CBOR constructor reads.
     */
    override fun encodedFields(): Map<CborObject, CborObject> =
        mutableMapOf<CborObject, CborObject>().apply {
            this[PacketField.INFO_TOWER_SERIAL] = towerSerial
        }

    /**
     * Always overwritten by a constructor body.
     */
    var towerSerial = ""
}
