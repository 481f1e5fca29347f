/*
 * Outer envelope packet that carries a session id and two byte strings, the inner auth and the
 * inner wrapper. Subclasses may expose a decoded inner session packet. Decoding requires all three
 * fields, and encoding leaves out any field that is empty.
 */
package com.dalravia.sdk.LuxerBlink

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getOptionalBstr
import com.dalravia.sdk.Helpers.set

open class WrapperPacket : Packet {
    /**
     * Null here; subclasses override it, and toMap does not include it.
     */
    open val innerEnvelope: SessionPacket? = null

    var sessionId: ByteArray = ByteArray(0)
    var innerAuth: ByteArray = ByteArray(0)
    var innerWrapper: ByteArray = ByteArray(0)

    constructor(): super()
    constructor(cbor: CborMap): super(cbor) {
        this.innerAuth      = cbor.getOptionalBstr(PacketField.INNER_AUTH)      ?: throw PacketError.BAD_PACKET.asPacketErrorException()
        this.innerWrapper   = cbor.getOptionalBstr(PacketField.INNER_WRAPPER)   ?: throw PacketError.BAD_PACKET.asPacketErrorException()
        // The non-null assertion throws if the session id is absent.
        this.sessionId      = cbor.getOptionalBstr(PacketField.SESSION_ID)!!
    }

    override fun toMap(): Map<CborObject, CborObject> {
        val payload = mutableMapOf<CborObject, CborObject>()

        // An empty array means the field is left out. A default-constructed packet therefore
        // encodes to an empty map.
        if (this.sessionId.isNotEmpty()) payload.set(PacketField.SESSION_ID, this.sessionId)

        if (this.innerAuth.isNotEmpty()) {
            payload.set(PacketField.INNER_AUTH, this.innerAuth)
        }

        if (this.innerWrapper.isNotEmpty()) {
            payload.set(PacketField.INNER_WRAPPER, this.innerWrapper)
        }

        return payload
    }

}
