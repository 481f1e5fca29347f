/*
 * Carries the clock adjustment for an ADJUST_CLOCK session packet. The value comes either from the
 * caller or from a received CBOR map.
 */
package com.dalravia.sdk.LuxerBlink.Packets.SystemCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class AdjustClockInnerEnvelope: SessionPacket{
    override var type: Int = PacketType.ADJUST_CLOCK.type
    /**
     * Defaults to 0, but each constructor overwrites it.
     */
    var adjustClock = 0

    constructor(adjustClock:Int) : super() {
        this.adjustClock = adjustClock
    }

    constructor(cbor: CborMap) : super(cbor) {
        adjustClock = cbor.getInteger(PacketField.ADJUST_CLOCK)
    }

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val map = mutableMapOf<CborObject, CborObject>()
        // Uses the same key the CBOR constructor reads, so encoding and then decoding gives back
        // the same value.
        map.set(PacketField.ADJUST_CLOCK, adjustClock)
        return map
    }
}
