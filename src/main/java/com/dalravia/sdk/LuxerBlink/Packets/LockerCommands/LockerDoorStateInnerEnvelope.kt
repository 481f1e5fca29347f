/*
 * Carries one boolean door-open state as a session packet. The state comes either from a CBOR map
 * or from a constructor argument, and is written back under the same field.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBoolean
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class LockerDoorStateInnerEnvelope : SessionPacket {
    override var type = PacketType.LOCKER_DOOR_STATE.type
    /**
     * Stays false only until a constructor assigns it.
     */
    var lockerDoorOpen = false

    @Throws(PacketErrorException::class)
    constructor(cbor : CborMap) : super(cbor) {
        lockerDoorOpen = cbor.getBoolean(PacketField.LOCKER_DOOR_OPEN)
    }

    constructor(lockerDoorOpen : Boolean) : super() {
        this.lockerDoorOpen = lockerDoorOpen
    }

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val map = mutableMapOf<CborObject, CborObject>()
        // The flag is the single entry in the returned map.
        map[PacketField.LOCKER_DOOR_OPEN] = lockerDoorOpen
        return map
    }
}
