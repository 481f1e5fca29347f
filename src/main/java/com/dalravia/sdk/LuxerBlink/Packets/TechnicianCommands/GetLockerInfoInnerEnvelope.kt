/*
 * Encodes and decodes a request for one locker's information as a SessionPacket of the
 * GET_LOCKER_INFO type. It carries only the locker id, under the LOCKER_ID key.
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

class GetLockerInfoInnerEnvelope : SessionPacket {

    override var type: Int = PacketType.GET_LOCKER_INFO.type

    var lockerId: Int = -1

    constructor(
        lockerId: Int
    ) : super() {
        this.lockerId = lockerId
    }

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        // Reads LOCKER_ID, not the LOCKER_PHYSICAL_ID key that FireLockInnerEnvelope uses, so the
        // two ids travel under different keys.
        this.lockerId = cbor.getInteger(PacketField.LOCKER_ID)

    }

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val map = mutableMapOf<CborObject, CborObject>()

        map[PacketField.LOCKER_ID] = lockerId

        return map
    }
}
