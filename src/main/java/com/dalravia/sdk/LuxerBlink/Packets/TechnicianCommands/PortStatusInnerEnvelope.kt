/*
 * Carries three locker booleans (light on, lock firing and door open) as the body of a PORT_STATUS
 * session packet. The value constructor and the CborMap constructor each set all three flags.
 * encodedFields writes them under the same LOCKER_* keys that the map constructor reads.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBoolean
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class PortStatusInnerEnvelope : SessionPacket {

    override var type: Int = PacketType.PORT_STATUS.type

    /**
     * These flags have no initialisers, so every constructor must assign all three before it
     * returns.
     */
    var lockerLightOn: Boolean
    var lockerLockFiring: Boolean
    var lockerDoorOpen: Boolean

    constructor(
        lockerLightOn: Boolean,
        lockerLockFiring: Boolean,
        lockerDoorOpen: Boolean
    ): super() {
        this.lockerLightOn = lockerLightOn
        this.lockerLockFiring = lockerLockFiring
        this.lockerDoorOpen = lockerDoorOpen
    }

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap): super(cbor) {
        // super(cbor) runs before these reads, and a read that throws aborts construction.
        this.lockerLightOn = getBoolean(cbor, PacketField.LOCKER_LIGHT_ON)
        this.lockerLockFiring = getBoolean(cbor, PacketField.LOCKER_LOCK_FIRING)
        this.lockerDoorOpen = getBoolean(cbor, PacketField.LOCKER_DOOR_OPEN)
    }

    override fun encodedFields(): Map<CborObject, CborObject> {
        val fields = mutableMapOf<CborObject, CborObject>()

        fields[PacketField.LOCKER_LIGHT_ON] = lockerLightOn
        fields[PacketField.LOCKER_LOCK_FIRING] = lockerLockFiring
        fields[PacketField.LOCKER_DOOR_OPEN] = lockerDoorOpen

        return fields
    }

}
