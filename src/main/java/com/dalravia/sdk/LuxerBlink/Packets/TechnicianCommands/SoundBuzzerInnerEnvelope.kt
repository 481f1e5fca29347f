/*
 * Carries one integer buzzer sound as a session packet. It is built from a value or from a decoded
 * CBOR map. encodedFields writes the value back under BUZZER_SOUND, the key the CBOR constructor
 * reads, so a decoded sound value re-encodes unchanged.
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

class SoundBuzzerInnerEnvelope: SessionPacket {

    constructor(buzzerSound: Int) {
        this.buzzerSound = buzzerSound
    }

    /**
     * The base CBOR constructor runs before the sound value is read.
     */
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        buzzerSound = cbor.getInteger(PacketField.BUZZER_SOUND)
    }

    override var type: Int = PacketType.SOUND_BUZZER.type

    override fun encodedFields(): Map<CborObject, CborObject> =
        mutableMapOf<CborObject, CborObject>().apply {
            this[PacketField.BUZZER_SOUND] = buzzerSound
        }

    /**
     * The default 0 is replaced in both constructors, because initializers run before constructor
     * bodies.
     */
    var buzzerSound: Int = 0
}
