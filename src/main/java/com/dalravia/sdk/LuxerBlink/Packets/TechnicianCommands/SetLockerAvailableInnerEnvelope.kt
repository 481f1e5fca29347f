/*
 * Carries a locker id and its available flag. Either constructor fills both fields: from
 * arguments, or from LOCKER_ID and LOCKER_AVAILABLE after SessionPacket has read the map.
 * encodedFields writes them back in that same order, id first.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBoolean
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class SetLockerAvailableInnerEnvelope : SessionPacket {
    override var type = PacketType.SET_LOCKER_AVAILABLE.type
    var lockerId = -1
    var lockerAvailable = false

    constructor(lockerId: Int, lockerAvailable: Boolean) {
        this.lockerId = lockerId
        this.lockerAvailable = lockerAvailable
    }

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        // Interpret these fields
        this.lockerId = getInteger(cbor, PacketField.LOCKER_ID)
        this.lockerAvailable = getBoolean(cbor, PacketField.LOCKER_AVAILABLE)
    }

    /**
     * LinkedHashMap iterates in insertion order, so the returned map lists the id before the flag.
     * A plain HashMap would give no order guarantee.
     */
    override fun encodedFields(): Map<CborObject, CborObject> {
        val map: MutableMap<CborObject, CborObject> = LinkedHashMap()

        set(map, PacketField.LOCKER_ID, lockerId)
        set(map, PacketField.LOCKER_AVAILABLE, lockerAvailable)

        return map
    }
}
