/*
 * Wraps a caller-built CBOR field map as this wrapper's inner session packet.
 */
package com.dalravia.sdk.LuxerBlink

import com.google.iot.cbor.CborObject

class RawPacket(map: MutableMap<CborObject, CborObject>): WrapperPacket() {
    override var innerEnvelope: SessionPacket? = null

    init {
        this.innerEnvelope = RawPacketInnerEnvelope(map)
    }
}
