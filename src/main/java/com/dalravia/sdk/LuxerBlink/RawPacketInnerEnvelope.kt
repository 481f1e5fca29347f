package com.dalravia.sdk.LuxerBlink

import com.google.iot.cbor.CborObject

class RawPacketInnerEnvelope(private var commandMap: MutableMap<CborObject, CborObject>): SessionPacket() {
    /**
     * Returns the caller's map itself; toMap adds type and sequence to a copy of it.
     */
    override fun encodedFields(): MutableMap<CborObject, CborObject> = commandMap
}
