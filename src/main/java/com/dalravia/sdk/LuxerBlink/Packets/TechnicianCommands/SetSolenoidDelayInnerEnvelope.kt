/*
 * Carries one integer solenoid delay as a session packet. The packet is either built from a value
 * to send or rebuilt from a decoded CBOR map. The value is written back under the SOLENOID_DELAY
 * key by encodedFields. Both paths read and write that same key, so a round trip keeps the number.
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

class SetSolenoidDelayInnerEnvelope: SessionPacket {

    /**
     * Has no explicit delegation, so it calls SessionPacket's no-argument constructor, unlike the
     * CBOR constructor below.
     */
    constructor(solenoidDelay: Int) {
        this.solenoidDelay = solenoidDelay
    }

    /**
     * The base CBOR constructor runs first, then the delay is read; the annotation lets Java
     * callers see the checked exception.
     */
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        solenoidDelay = cbor.getInteger(PacketField.SOLENOID_DELAY)
    }

    override var type: Int = PacketType.SET_SOLENOID_DELAY.type

    override fun encodedFields(): Map<CborObject, CborObject> =
        mutableMapOf<CborObject, CborObject>().apply {
            this[PacketField.SOLENOID_DELAY] = solenoidDelay
        }

    /**
     * Property initializers run before either constructor body, so this 0 is always replaced by
     * the constructor's assignment.
     */
    var solenoidDelay: Int = 0
}
