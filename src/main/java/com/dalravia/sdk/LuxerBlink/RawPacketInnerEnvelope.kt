package com.dalravia.sdk.LuxerBlink

import com.google.iot.cbor.CborObject

class RawPacketInnerEnvelope(private var commandMap: MutableMap<CborObject, CborObject>): SessionPacket() {
    /**
     * Returns the caller's map itself, so toMap writes type and sequence into it.
     */
    override fun encodedFields(): MutableMap<CborObject, CborObject> = commandMap
}
