/*
 * Encodes and decodes a fire-lock command as a SessionPacket of the FIRE_LOCK type. It carries one
 * locker physical id, written and read under the LOCKER_PHYSICAL_ID key.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class FireLockInnerEnvelope : SessionPacket {

    override var type: Int = PacketType.FIRE_LOCK.type

    /**
     * -1 is only the initial value, because each constructor replaces it with either the caller's
     * id or the id decoded from the map.
     */
    var lockerPhysicalId: Int = -1

    constructor(lockerPhysicalId: Int) : super() {
        this.lockerPhysicalId = lockerPhysicalId
    }

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        this.lockerPhysicalId = cbor.getInteger(PacketField.LOCKER_PHYSICAL_ID)
    }

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val map = mutableMapOf<CborObject, CborObject>()

        map[PacketField.LOCKER_PHYSICAL_ID] = lockerPhysicalId

        return map
    }
}
