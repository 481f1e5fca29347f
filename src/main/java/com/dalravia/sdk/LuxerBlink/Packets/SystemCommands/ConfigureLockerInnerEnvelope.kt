/*
 * Carries a locker's id, physical id and type id for a CONFIGURE_LOCKER session packet. The CBOR
 * constructor reads LOCKER_ID, LOCKER_PHYSICAL_ID and LOCKER_TYPE_ID, and encodedFields writes the
 * values back under those same keys.
 */
package com.dalravia.sdk.LuxerBlink.Packets.SystemCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

//sends: lockerId, lockerPhysicalId, lockerTypeId

class ConfigureLockerInnerEnvelope: SessionPacket {
    override var type: Int = PacketType.CONFIGURE_LOCKER.type
    /**
     * All three ids default to 0 and are overwritten by whichever constructor runs.
     */
    var lockerId = 0
    var lockerPhysicalId = 0
    var lockerTypeId = 0


    /**
     * Arguments are positional and all Int, so callers must keep the order id, physical id, type
     * id.
     */
    constructor(lockerId : Int, lockerPhysicalId: Int, lockerTypeId: Int) : super() {
        this.lockerId = lockerId
        this.lockerPhysicalId = lockerPhysicalId
        this.lockerTypeId = lockerTypeId
    }

    constructor(cbor: CborMap) : super(cbor) {
        lockerId = cbor.getInteger(PacketField.LOCKER_ID)
        lockerPhysicalId = cbor.getInteger(PacketField.LOCKER_PHYSICAL_ID)
        lockerTypeId = cbor.getInteger(PacketField.LOCKER_TYPE_ID)
    }

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val map = mutableMapOf<CborObject, CborObject>()
        map.set(PacketField.LOCKER_ID, lockerId)
        map.set(PacketField.LOCKER_PHYSICAL_ID, lockerPhysicalId)
        map.set(PacketField.LOCKER_TYPE_ID, lockerTypeId)
        return map
    }

}
