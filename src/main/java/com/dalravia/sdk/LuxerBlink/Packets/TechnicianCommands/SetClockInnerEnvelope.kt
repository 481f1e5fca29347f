/*
 * Carries a clock value under INFO_CLOCK_TIME. Outgoing packets set it through the Int
 * constructor. Incoming ones pass through SessionPacket's CBOR constructor and then getInteger.
 * encodedFields emits the single field.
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

/** Sets the system time on the device. */
class SetClockInnerEnvelope : SessionPacket {
    override var type = PacketType.SET_CLOCK.type
    /**
     * Stored as an Int, so a caller can't pass a value above 2147483647. Both constructors
     * overwrite the -1.
     */
    var timestamp = -1

    constructor(timestamp: Int) {
        this.timestamp = timestamp
    }

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        // Interpret these fields
        this.timestamp = getInteger(cbor, PacketField.INFO_CLOCK_TIME)
    }

    override fun encodedFields(): Map<CborObject, CborObject> {
        val map: MutableMap<CborObject, CborObject> = LinkedHashMap()

        set(map, PacketField.INFO_CLOCK_TIME, timestamp)

        return map
    }
}
