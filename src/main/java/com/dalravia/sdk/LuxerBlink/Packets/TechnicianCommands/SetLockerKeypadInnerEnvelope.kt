/*
 * Carries the keypad settings for one locker: code, next token, and two flags. Outgoing packets
 * come from the five-argument constructor. Incoming ones are decoded field by field after
 * SessionPacket has handled the map, using getString for the code, getBstr for the token and
 * getBoolean for the flags. encodedFields writes all five fields back under the same keys.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBoolean
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.getString
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class SetLockerKeypadInnerEnvelope : SessionPacket {
    override var type = PacketType.SET_LOCKER_KEYPAD.type
    var lockerId = -1
    var keypadCode = ""
    var keypadNextToken = byteArrayOf()
    var keypadNextAvailable = false
    var keypadCodePersists = false

    /**
     * Parameter order differs from SetLockerKeypad's. Here the token and next-available flag come
     * before persists.
     */
    constructor(
        lockerId: Int,
        keypadCode: String,
        keypadNextToken: ByteArray,
        keypadNextAvailable: Boolean,
        keypadCodePersists: Boolean
    ) {
        this.lockerId = lockerId
        this.keypadCode = keypadCode
        // Stores the caller's array itself, not a copy. Changing its bytes before encodedFields is
        // called changes what gets encoded.
        this.keypadNextToken = keypadNextToken
        this.keypadNextAvailable = keypadNextAvailable
        this.keypadCodePersists = keypadCodePersists
    }

    /**
     * Fields are read in declaration order. A PacketErrorException from any getter stops
     * construction, so the remaining fields are not read.
     */
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        // Interpret these fields
        this.lockerId = getInteger(cbor, PacketField.LOCKER_ID)
        this.keypadCode = getString(cbor, PacketField.KEYPAD_CODE)
        this.keypadNextToken = getBstr(cbor, PacketField.KEYPAD_NEXT_TOKEN)

        this.keypadNextAvailable = getBoolean(cbor, PacketField.KEYPAD_NEXT_AVAILABLE)
        this.keypadCodePersists = getBoolean(cbor, PacketField.KEYPAD_CODE_PERSISTS)

    }

    /**
     * Keys go in as id, code, token, next-available, persists. LinkedHashMap keeps that order when
     * the map is iterated.
     */
    override fun encodedFields(): Map<CborObject, CborObject> {
        val map: MutableMap<CborObject, CborObject> = LinkedHashMap()

        set(map, PacketField.LOCKER_ID, lockerId)
        set(map, PacketField.KEYPAD_CODE, keypadCode)
        set(map, PacketField.KEYPAD_NEXT_TOKEN, keypadNextToken)
        set(map, PacketField.KEYPAD_NEXT_AVAILABLE, keypadNextAvailable)
        set(map, PacketField.KEYPAD_CODE_PERSISTS, keypadCodePersists)

        return map
    }
}
