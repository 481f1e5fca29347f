/*
 * Carries the open-available-locker request as a session packet that converts to and from a CBOR
 * map keyed by PacketField. The encoder constructor stores the caller's values, and encodedFields
 * writes them out. The decoder constructor first lets the SessionPacket base take the map, then
 * reads each field back. lockerToken, lockerAvailable and clientInfo always travel, while the
 * three match fields go on the wire only when non-null, so an absent key decodes back to null.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBoolean
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.getOptionalBoolean
import com.dalravia.sdk.Helpers.getOptionalBstr
import com.dalravia.sdk.Helpers.getOptionalInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

internal class OpenAvailableLockerInnerEnvelope : SessionPacket {
    /**
     * The initializer runs after either base constructor returns, so type ends up as this packet's
     * constant even on decode.
     */
    override var type: Int = PacketType.OPEN_AVAILABLE_LOCKER.type;

    var lockerToken: ByteArray = byteArrayOf() //required
    var clientInfo: ByteArray = byteArrayOf() //required

    //Optional
    var matchLockerType: Int? = null
    var matchAvailable: Boolean? = null
    var matchToken: ByteArray? = null

    var lockerAvailable: Boolean = false //required

    /**
     * Encoder
     * */
    constructor(
        matchLockerType: Int?,
        matchAvailable: Boolean?,
        matchToken: ByteArray?,
        lockerToken: ByteArray,
        lockerAvailable: Boolean,
        clientInfo: ByteArray
    ) : super() {
        this.matchLockerType = matchLockerType
        this.matchAvailable = matchAvailable
        this.matchToken = matchToken
        this.lockerToken = lockerToken
        this.lockerAvailable = lockerAvailable
        this.clientInfo = clientInfo
    }

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val fields = mutableMapOf<CborObject, CborObject>()
        fields.set(PacketField.LOCKER_TOKEN, this.lockerToken)
        fields.set(PacketField.LOCKER_AVAILABLE, this.lockerAvailable)
        fields.set(PacketField.CLIENT_INFO, this.clientInfo)

        // Null match values are skipped, not written. With only matchAvailable = true, the map
        // holds four entries: locker token, locker available, client info and matchAvailable.
        matchLockerType?.let { fields.set(PacketField.MATCH_LOCKER_TYPE, it) }
        matchAvailable?.let { fields.set(PacketField.MATCH_AVAILABLE, it) }
        matchToken?.let { fields.set(PacketField.MATCH_TOKEN, it) }
        return fields
    }

    /**
     *  Decoder
     * */
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {

        this.matchLockerType = cbor.getOptionalInteger(PacketField.MATCH_LOCKER_TYPE)
        this.matchAvailable = cbor.getOptionalBoolean(PacketField.MATCH_AVAILABLE)
        this.matchToken = cbor.getOptionalBstr(PacketField.MATCH_TOKEN)
        // Required fields use the non-optional getters, and the constructor declares
        // PacketErrorException for a failed read.
        this.lockerToken = cbor.getBstr(PacketField.LOCKER_TOKEN)
        this.lockerAvailable = cbor.getBoolean(PacketField.LOCKER_AVAILABLE)
        this.clientInfo = cbor.getBstr(PacketField.CLIENT_INFO)
    }

}
