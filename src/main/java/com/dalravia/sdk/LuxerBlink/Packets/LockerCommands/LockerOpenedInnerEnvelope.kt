/*
 * Carries the id of an opened locker as a session packet. The id is built from an Int or read from
 * a CBOR map. Encoding writes it back as the only field.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class LockerOpenedInnerEnvelope : SessionPacket {
    override var type = PacketType.LOCKER_OPENED.type
    /**
     * -1 is just the initial value, and both constructors overwrite it.
     */
    var lockerId = -1

    constructor(lockerId: Int) : super() {
        this.lockerId = lockerId
    }

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        // The id is taken through the getInteger helper once the base constructor has processed
        // the map.
        lockerId = cbor.getInteger(PacketField.LOCKER_ID)
    }

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val map = mutableMapOf<CborObject, CborObject>()
        map[PacketField.LOCKER_ID] = lockerId
        return map
    }

}
