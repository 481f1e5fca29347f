/*
 * Describes one locker and its keypad as the body of a LOCKER_INFO session packet: three id
 * numbers, availability and disabled flags, a token, the keypad code, the next keypad token and
 * two keypad flags. The values come in either directly or from a decoded CborMap that the base
 * SessionPacket takes first. encodedFields writes all ten back under the same PacketField keys the
 * map constructor reads, so decoding and then encoding keeps each field under its key.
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

class LockerInfoInnerEnvelope : SessionPacket {

    override var type: Int = PacketType.LOCKER_INFO.type

    /**
     * Both constructors assign every property, so these defaults (-1 ids, false flags, empty
     * arrays and an empty code) are replaced before construction finishes.
     */
    var lockerId: Int = -1
    var lockerPhysicalId: Int = -1
    var lockerTypeId: Int = -1
    var lockerAvailable: Boolean = false
    var lockerToken: ByteArray = byteArrayOf()
    var lockerDisabled: Boolean = false

    var keypadCode: String = ""
    var keypadNextToken: ByteArray = byteArrayOf()
    var keypadNextAvailable: Boolean = false
    var keypadCodePersists: Boolean = false

    constructor(
        lockerId: Int,
        lockerPhysicalId: Int,
        lockerTypeId: Int,
        lockerAvailable: Boolean,
        lockerToken: ByteArray,
        lockerDisabled: Boolean,
        keypadCode: String,
        keypadNextToken: ByteArray,
        keypadNextAvailable: Boolean,
        keypadCodePersists: Boolean
    ) : super() {
        this.lockerId = lockerId
        this.lockerPhysicalId = lockerPhysicalId
        this.lockerTypeId = lockerTypeId
        this.lockerAvailable = lockerAvailable
        // The arrays are stored by reference, so if a caller later changes a ByteArray it passed
        // in, encodedFields emits the changed bytes.
        this.lockerToken = lockerToken
        this.lockerDisabled = lockerDisabled
        this.keypadCode = keypadCode
        this.keypadNextToken = keypadNextToken
        this.keypadNextAvailable = keypadNextAvailable
        this.keypadCodePersists = keypadCodePersists
    }

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        // These reads run in this order after super(cbor), and if any helper throws, the
        // constructor aborts and no instance is produced.
        lockerId = getInteger(cbor, PacketField.LOCKER_ID)
        lockerPhysicalId = getInteger(cbor, PacketField.LOCKER_PHYSICAL_ID)
        lockerTypeId = getInteger(cbor, PacketField.LOCKER_TYPE_ID)
        lockerAvailable = getBoolean(cbor, PacketField.LOCKER_AVAILABLE)
        lockerToken = getBstr(cbor, PacketField.LOCKER_TOKEN)
        lockerDisabled = getBoolean(cbor, PacketField.LOCKER_DISABLED)
        keypadCode = getString(cbor, PacketField.KEYPAD_CODE)
        keypadNextToken = getBstr(cbor, PacketField.KEYPAD_NEXT_TOKEN)
        keypadNextAvailable = getBoolean(cbor, PacketField.KEYPAD_NEXT_AVAILABLE)
        keypadCodePersists = getBoolean(cbor, PacketField.KEYPAD_CODE_PERSISTS)
    }

    override fun encodedFields(): Map<CborObject, CborObject> {
        val fields = mutableMapOf<CborObject, CborObject>()

        fields[PacketField.LOCKER_ID] = lockerId
        fields[PacketField.LOCKER_PHYSICAL_ID] = lockerPhysicalId
        fields[PacketField.LOCKER_TYPE_ID] = lockerTypeId
        fields[PacketField.LOCKER_AVAILABLE] = lockerAvailable
        // ByteArray values reach the CborObject map through the imported set extension, like the
        // other plain values in this method.
        fields[PacketField.LOCKER_TOKEN] = lockerToken
        fields[PacketField.LOCKER_DISABLED] = lockerDisabled
        fields[PacketField.KEYPAD_CODE] = keypadCode
        fields[PacketField.KEYPAD_NEXT_TOKEN] = keypadNextToken
        fields[PacketField.KEYPAD_NEXT_AVAILABLE] = keypadNextAvailable
        fields[PacketField.KEYPAD_CODE_PERSISTS] = keypadCodePersists

        return fields
    }

}
