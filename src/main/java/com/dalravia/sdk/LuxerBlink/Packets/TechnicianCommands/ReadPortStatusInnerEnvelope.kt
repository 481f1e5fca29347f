/*
 * Carries the locker physical id for a port-status read. The Int constructor builds an outgoing
 * packet. The CBOR constructor lets SessionPacket handle the map first, then reads the id from
 * LOCKER_PHYSICAL_ID. encodedFields writes the id back under that same key as a one-entry map.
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

class ReadPortStatusInnerEnvelope : SessionPacket {
    override var type = PacketType.READ_PORT_STATUS.type
    var lockerPhysicalId = -1

    constructor(lockerPhysicalId: Int) {
        this.lockerPhysicalId = lockerPhysicalId
    }

    /**
     * Declared to throw PacketErrorException, from the base constructor or from getInteger. Both
     * constructors replace the -1 default.
     */
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        // Interpret these fields
        this.lockerPhysicalId = getInteger(cbor, PacketField.LOCKER_PHYSICAL_ID)
    }

    override fun encodedFields(): Map<CborObject, CborObject> {
        val map: MutableMap<CborObject, CborObject> = LinkedHashMap()

        set(map, PacketField.LOCKER_PHYSICAL_ID, lockerPhysicalId)

        return map
    }
}
