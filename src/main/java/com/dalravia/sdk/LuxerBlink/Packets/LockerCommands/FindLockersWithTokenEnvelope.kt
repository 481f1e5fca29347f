/*
 * Holds a locker search by token and availability as a session packet. It is decoded from a CBOR
 * map or built from two values. Encoding writes both fields back into a fresh map.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBoolean
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class FindLockersWithTokenEnvelope : SessionPacket {
    override var type = PacketType.FIND_LOCKERS_WITH_TOKEN.type
    /**
     * The defaults of true and an empty token never survive, because each constructor assigns both
     * fields.
     */
    var matchAvailable = true
    var matchToken = ByteArray(0)

    @Throws(PacketErrorException::class)
    constructor(cbor : CborMap) : super(cbor) {
        // The flag is read first and the token second, both from the same map the base constructor
        // was given.
        matchAvailable = cbor.getBoolean(PacketField.MATCH_AVAILABLE)
        matchToken = cbor.getBstr(PacketField.MATCH_TOKEN)
    }

    constructor(matchAvailable: Boolean, matchToken: ByteArray) : super() {
        this.matchAvailable = matchAvailable
        this.matchToken = matchToken
    }

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val map = mutableMapOf<CborObject, CborObject>()

        // Both entries are always written, even when the token is empty and the flag is left at
        // true.
        map[PacketField.MATCH_AVAILABLE] = matchAvailable
        map[PacketField.MATCH_TOKEN] = matchToken

        return map
    }
}
