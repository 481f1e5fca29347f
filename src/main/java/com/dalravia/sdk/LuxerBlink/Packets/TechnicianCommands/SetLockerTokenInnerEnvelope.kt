/*
 * Carries a locker id and a token as a byte string. The array constructor is used for sending. The
 * CBOR constructor lets SessionPacket read the map, then takes LOCKER_ID and LOCKER_TOKEN.
 * encodedFields writes both back, id first.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class SetLockerTokenInnerEnvelope : SessionPacket {
    override var type = PacketType.SET_LOCKER_TOKEN.type
    var lockerId = -1
    var lockerToken = byteArrayOf()

    constructor(lockerId: Int, lockerToken: ByteArray) {
        this.lockerId = lockerId
        // The field holds the caller's array, not a copy. Later writes to that array before
        // encoding change the token that is sent.
        this.lockerToken = lockerToken
    }

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        // Interpret these fields
        this.lockerId = getInteger(cbor, PacketField.LOCKER_ID)
        this.lockerToken = getBstr(cbor, PacketField.LOCKER_TOKEN)
    }

    override fun encodedFields(): Map<CborObject, CborObject> {
        val map: MutableMap<CborObject, CborObject> = LinkedHashMap()

        set(map, PacketField.LOCKER_ID, lockerId)
        set(map, PacketField.LOCKER_TOKEN, lockerToken)

        return map
    }
}
