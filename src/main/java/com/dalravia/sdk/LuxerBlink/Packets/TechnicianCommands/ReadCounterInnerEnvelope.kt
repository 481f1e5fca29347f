/*
 * Holds the single counter id of a READ_COUNTER session packet. The id is set directly or read
 * from a decoded CborMap under INFO_COUNTER_ID after the base class has taken the map.
 * encodedFields emits a one-entry map under that same key.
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

class ReadCounterInnerEnvelope : SessionPacket {

    override var type: Int = PacketType.READ_COUNTER.type
    /**
     * Both constructors overwrite the 0 default.
     */
    var counterId: Int = 0

    constructor(
        counterId: Int
    ) : super() {
        this.counterId = counterId
    }

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        counterId = getInteger(cbor, PacketField.INFO_COUNTER_ID)
    }

    override fun encodedFields(): Map<CborObject, CborObject> {
        val fields = mutableMapOf<CborObject, CborObject>()

        fields[PacketField.INFO_COUNTER_ID] = counterId

        return fields
    }

}
