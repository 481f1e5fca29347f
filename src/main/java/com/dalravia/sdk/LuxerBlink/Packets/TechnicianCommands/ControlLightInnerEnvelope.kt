/*
 * Carries a locker physical id and a light on/off flag for a CONTROL_LIGHT session packet.
 * encodedFields writes both values under the same keys the CBOR constructor reads.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBoolean
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

//sends:lockerPhysicalId,lockerLightOn

class ControlLightInnerEnvelope: SessionPacket {
    override var type: Int = PacketType.CONTROL_LIGHT.type
    /**
     * The defaults of 0 and false are overwritten by whichever constructor runs.
     */
    var lockerPhysicalId = 0
    var lockerLightOn = false


    constructor(lockerPhysicalId: Int, lockerLightOn: Boolean) : super() {
        this.lockerPhysicalId = lockerPhysicalId
        this.lockerLightOn = lockerLightOn
    }

    constructor(cbor: CborMap) : super(cbor) {
        lockerPhysicalId = cbor.getInteger(PacketField.LOCKER_PHYSICAL_ID)
        lockerLightOn = cbor.getBoolean(PacketField.LOCKER_LIGHT_ON)
    }

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val map = mutableMapOf<CborObject, CborObject>()
        // Only these two fields go into the map, so any new field needs a matching read in the
        // CBOR constructor.
        map.set(PacketField.LOCKER_PHYSICAL_ID, lockerPhysicalId)
        map.set(PacketField.LOCKER_LIGHT_ON, lockerLightOn)
        return map
    }

}
