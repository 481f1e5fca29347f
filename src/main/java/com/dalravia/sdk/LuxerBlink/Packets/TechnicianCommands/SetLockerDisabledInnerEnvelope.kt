/*
 * Carries a locker id and its disabled flag. Either constructor fills both fields: from arguments,
 * or from LOCKER_ID and LOCKER_DISABLED once SessionPacket has consumed the map. encodedFields
 * returns them in insertion order, id first.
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

class SetLockerDisabledInnerEnvelope : SessionPacket {
    override var type = PacketType.SET_LOCKER_DISABLED.type
    var lockerId = -1
    var lockerDisabled = false

    constructor(lockerId: Int, lockerDisabled: Boolean) {
        this.lockerId = lockerId
        this.lockerDisabled = lockerDisabled
    }

    /**
     * If getInteger throws, the flag is never read and no packet is built.
     */
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        // Interpret these fields
        this.lockerId = getInteger(cbor, PacketField.LOCKER_ID)
        this.lockerDisabled = getBoolean(cbor, PacketField.LOCKER_DISABLED)
    }

    override fun encodedFields(): Map<CborObject, CborObject> {
        val map: MutableMap<CborObject, CborObject> = LinkedHashMap()

        set(map, PacketField.LOCKER_ID, lockerId)
        set(map, PacketField.LOCKER_DISABLED, lockerDisabled)

        return map
    }
}
