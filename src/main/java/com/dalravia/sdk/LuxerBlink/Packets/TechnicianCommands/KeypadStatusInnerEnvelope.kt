/*
 * Holds the held, pressed and released key counts for a KEYPAD_STATE session packet. The counts
 * are filled either from plain ints or from a decoded CborMap, which the base class receives
 * first. encodedFields emits them under the INFO_KEYS_* fields, the same keys the map constructor
 * reads, so decoding and encoding round-trip.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class KeypadStatusInnerEnvelope : SessionPacket {

    override var type: Int = PacketType.KEYPAD_STATE.type

    var keysHeld: Int = 0
    var keysPressed: Int = 0
    var keysReleased: Int = 0

    constructor(
        keysHeld: Int,
        keysPressed: Int,
        keysReleased: Int
    ) : super() {
        this.keysHeld = keysHeld
        this.keysPressed = keysPressed
        this.keysReleased = keysReleased
    }

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        this.keysHeld = getInteger(cbor, PacketField.INFO_KEYS_HELD)
        this.keysPressed = getInteger(cbor, PacketField.INFO_KEYS_PRESSED)
        this.keysReleased = getInteger(cbor, PacketField.INFO_KEYS_RELEASED)
    }

    override fun encodedFields(): Map<CborObject, CborObject> {
        val fields = mutableMapOf<CborObject, CborObject>()

        // The map is keyed and valued by CborObject, so assigning a plain Int here resolves to the
        // imported set extension rather than the map's own put.
        fields[PacketField.INFO_KEYS_HELD] = keysHeld
        fields[PacketField.INFO_KEYS_PRESSED] = keysPressed
        fields[PacketField.INFO_KEYS_RELEASED] = keysReleased

        return fields
    }

}
