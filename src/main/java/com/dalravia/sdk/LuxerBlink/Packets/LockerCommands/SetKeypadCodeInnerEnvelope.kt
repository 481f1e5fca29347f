/*
 * Session packet carrying a keypad code and its follow-up settings: whether the code persists, the
 * next token, and whether the next is available. Encoding and decoding cover the same four fields,
 * all required. The map therefore always has four entries, and decoding reads every field through
 * the non-optional getters.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBoolean
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.getString
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class SetKeypadCodeInnerEnvelope : SessionPacket {
    override var type: Int = PacketType.SET_KEYPAD_CODE.type;

    /**
     * These defaults are placeholders; both constructors overwrite every field after the
     * initializers run.
     */
    var keypadCode: String = ""
    var keypadNextToken: ByteArray = byteArrayOf()
    var keypadCodePersists: Boolean = false
    var keypadNextAvailable: Boolean = false

    /**
     * Encoder
     */
    constructor(
        keypadCode: String,
        keypadCodePersists: Boolean,
        keypadNextToken: ByteArray,
        keypadNextAvailable: Boolean
    ) : super() {
        this.keypadCode = keypadCode
        this.keypadCodePersists = keypadCodePersists
        this.keypadNextToken = keypadNextToken
        this.keypadNextAvailable = keypadNextAvailable
    }

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val fields = mutableMapOf<CborObject, CborObject>()

        // The code goes out as a text string, unlike the byte-string token, and decode reads it
        // back with getString.
        fields.set(PacketField.KEYPAD_CODE, this.keypadCode)
        fields.set(PacketField.KEYPAD_CODE_PERSISTS, this.keypadCodePersists)
        fields.set(PacketField.KEYPAD_NEXT_TOKEN, this.keypadNextToken)
        fields.set(PacketField.KEYPAD_NEXT_AVAILABLE, this.keypadNextAvailable)
        return fields
    }

    /**
     *  Decoder
     */
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        this.keypadCode = cbor.getString(PacketField.KEYPAD_CODE)
        this.keypadCodePersists = cbor.getBoolean(PacketField.KEYPAD_CODE_PERSISTS)
        this.keypadNextToken = cbor.getBstr(PacketField.KEYPAD_NEXT_TOKEN)
        this.keypadNextAvailable = cbor.getBoolean(PacketField.KEYPAD_NEXT_AVAILABLE)
    }
}
