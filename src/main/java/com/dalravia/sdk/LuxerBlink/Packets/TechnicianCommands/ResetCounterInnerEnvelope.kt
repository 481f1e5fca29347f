/*
 * Carries one counter id under the INFO_COUNTER_ID field. The value constructor is used for
 * sending. The CBOR constructor runs SessionPacket's decoding first and then reads the id.
 * encodedFields writes the id under the same key the decoder reads, so a decoded packet re-encodes
 * to that field.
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

class ResetCounterInnerEnvelope : SessionPacket {
    override var type = PacketType.RESET_COUNTER.type
    var counterId = -1

    constructor(counterId: Int) {
        this.counterId = counterId
    }

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        // Interpret these fields
        this.counterId = getInteger(cbor, PacketField.INFO_COUNTER_ID)
    }

    override fun encodedFields(): Map<CborObject, CborObject> {
        val map: MutableMap<CborObject, CborObject> = LinkedHashMap()

        set(map, PacketField.INFO_COUNTER_ID, counterId)

        return map
    }
}
