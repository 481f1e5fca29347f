/*
 * Reports found lockers as a Long-to-Long map inside a session packet. The map is either decoded
 * from a CBOR map-of-integers field or supplied directly. It is encoded back under the same key.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getOptionalMapOfInts
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketError
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class FoundLockersInnerEnvelope : SessionPacket {
    override var type = PacketType.FOUND_LOCKERS.type
    var lockerTypeMap : Map<Long, Long> = emptyMap()

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        // The helper treats the field as optional, but this packet requires it. A null result is
        // turned into a BAD_PACKET PacketErrorException, so a missing map fails decoding rather
        // than keeping the empty default.
        lockerTypeMap = cbor.getOptionalMapOfInts(PacketField.LOCKER_TYPE_MAP)
            ?: throw PacketError.BAD_PACKET.asPacketErrorException()
    }

    constructor(lockerTypeMap : Map<Long, Long>) : super() {
        this.lockerTypeMap = lockerTypeMap
    }

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val map = mutableMapOf<CborObject, CborObject>()
        // An empty map is still written, so every encoded packet has this key.
        map[PacketField.LOCKER_TYPE_MAP] = lockerTypeMap
        return map
    }
}
