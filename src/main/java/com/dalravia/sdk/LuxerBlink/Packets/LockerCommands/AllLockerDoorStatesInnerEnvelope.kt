/*
 * Carries the door-open byte string as a session packet. The packet is either decoded from a
 * received CBOR map or built from a byte array. When encoded, the byte string is written back
 * under the same field key.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class AllLockerDoorStatesInnerEnvelope : SessionPacket {
    override var type = PacketType.ALL_LOCKER_DOOR_STATES.type
    /**
     * Starts empty, and both constructors then replace it.
     */
    var lockerDoorsOpen : ByteArray = ByteArray(0)

    @Throws(PacketErrorException::class)
    constructor(cbor : CborMap) : super(cbor) {
        // Read only after the base constructor has taken the map, using the getBstr helper.
        lockerDoorsOpen = cbor.getBstr(PacketField.LOCKER_DOORS_OPEN)
    }

    constructor(lockerDoorsOpen : ByteArray) : super() {
        this.lockerDoorsOpen = lockerDoorsOpen
    }

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val map = mutableMapOf<CborObject, CborObject>()
        // The byte array goes into the map through the imported set helper and is keyed by the
        // field constant.
        map[PacketField.LOCKER_DOORS_OPEN] = lockerDoorsOpen
        return map
    }
}
