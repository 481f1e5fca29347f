/*
 * Carries a disabled flag and a reason text as a session packet. It is built from values or from a
 * decoded CBOR map. encodedFields writes both back under TOWER_DISABLED and TOWER_REASON. The CBOR
 * constructor reads the flag before the reason. If a read throws, the packet is never created.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBoolean
import com.dalravia.sdk.Helpers.getString
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class SetTowerDisabledInnerEnvelope: SessionPacket {

    /**
     * Delegates implicitly to SessionPacket's no-argument constructor and stores both arguments
     * unchanged.
     */
    constructor(towerDisabled: Boolean, towerReason: String) {
        this.towerDisabled = towerDisabled
        this.towerReason = towerReason
    }

    /**
     * Calls the base CBOR constructor before reading either field, so base decoding runs first.
     */
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        towerDisabled = cbor.getBoolean(PacketField.TOWER_DISABLED)
        towerReason = cbor.getString(PacketField.TOWER_REASON)
    }

    override var type: Int = PacketType.SET_TOWER_DISABLED.type

    /**
     * Returns a fresh map on each call, so callers may change it without touching the packet.
     */
    override fun encodedFields(): Map<CborObject, CborObject> =
        mutableMapOf<CborObject, CborObject>().apply {
            this[PacketField.TOWER_DISABLED] = towerDisabled
            this[PacketField.TOWER_REASON] = towerReason
        }

    /**
     * These defaults are overwritten by every constructor, since initializers run before
     * constructor bodies.
     */
    var towerDisabled = false
    var towerReason = ""
}
