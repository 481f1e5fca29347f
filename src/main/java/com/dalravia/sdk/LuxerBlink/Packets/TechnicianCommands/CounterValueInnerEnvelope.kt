/*
 * Carries one counter's id, current value and last-reset value for a COUNTER_VALUE session packet.
 * The CBOR constructor reads these from the INFO_COUNTER_* fields. encodedFields writes them back
 * under the same keys, so a packet survives an encode and decode round trip unchanged.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class CounterValueInnerEnvelope: SessionPacket {
    override var type: Int = PacketType.COUNTER_VALUE.type
    /**
     * All three default to 0 and are replaced by either constructor.
     */
    var counterId = 0
    var counterValue = 0
    var counterLastReset = 0

    constructor(counterId: Int, counterValue: Int, counterLastReset: Int) : super() {
        this.counterId = counterId
        this.counterValue = counterValue
        this.counterLastReset = counterLastReset
    }

    constructor(cbor: CborMap) : super(cbor){
        counterId = cbor.getInteger(PacketField.INFO_COUNTER_ID)
        counterValue = cbor.getInteger(PacketField.INFO_COUNTER_VALUE)
        counterLastReset = cbor.getInteger(PacketField.INFO_COUNTER_LAST_RESET)
    }

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val map = mutableMapOf<CborObject, CborObject>()
        map.set(PacketField.INFO_COUNTER_ID, counterId)
        map.set(PacketField.INFO_COUNTER_VALUE, counterValue)
        map.set(PacketField.INFO_COUNTER_LAST_RESET, counterLastReset)
        return map
    }
}
