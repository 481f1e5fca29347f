/*
 * Carries the TERMINATE_SESSION body, an integer error code plus an optional text message. It is
 * built from caller values or read from a received CBOR map. encodedFields writes the code every
 * time and the message only when it is present.
 */
package com.dalravia.sdk.LuxerBlink.Packets.ProtocolCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.getOptionalString
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

internal class TerminateSessionInnerEnvelope : SessionPacket
{
    override var type = PacketType.TERMINATE_SESSION.type
    var errorCode = 0x00
    // Null means there is no message, and the key is then left out of the encoded map.
    var errorMessage: String? = null

    constructor(errorCode: Int, errorMessage:String?){
        this.errorCode = errorCode
        this.errorMessage = errorMessage
    }

    @Throws(PacketErrorException::class)
    constructor(cbor : CborMap):super(cbor){
        errorCode = cbor.getInteger(PacketField.ERROR_CODE)
        // The message is read with the optional reader, so it can be null, which mirrors how
        // encodedFields omits it.
        errorMessage = cbor.getOptionalString(PacketField.ERROR_MESSAGE)
    }

    override fun encodedFields(): Map<CborObject,CborObject>
    {
        val fields = mutableMapOf<CborObject,CborObject>()
        fields[PacketField.ERROR_CODE] = errorCode
        if(errorMessage!=null)
            // The !! is needed because errorMessage is a mutable property, and Kotlin will not
            // smart cast it after the null check.
            fields[PacketField.ERROR_MESSAGE] = errorMessage!!
        return fields
    }
}
