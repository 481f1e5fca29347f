/*
 * Contract for packets that serialize themselves into CBOR key-value maps.
 */
package com.dalravia.sdk.LuxerBlink

import com.google.iot.cbor.CborObject

interface BlinkProtocolPacket {
    fun toMap(): Map<CborObject, CborObject>
}
