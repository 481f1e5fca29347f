/*
 * Session packet for tapping a locker, holding an interval and a count as integers that map to
 * LOCKER_TAP_INTERVAL and LOCKER_TAP_COUNT.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

internal class TapLockerInnerEnvelope : SessionPacket {
    override var type: Int = PacketType.TAP_LOCKER.type;
    /**
     * No unit is written to the map; the value goes out under the LOCKER_TAP_INTERVAL key alone.
     */
    var lockerTapIntervalMS: Int = 0
    var lockerTapCount: Int = 0

    /**
     * Encoder
     */
    constructor(
        lockerTapIntervalMS: Int,
        lockerTapCount: Int
    ) : super() {
        this.lockerTapIntervalMS = lockerTapIntervalMS
        this.lockerTapCount = lockerTapCount
    }

    /**
     * Decoder
     */
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap): super(cbor) {
        // Both values are required integers, read through getInteger after the base constructor
        // has run.
        this.lockerTapIntervalMS = cbor.getInteger(PacketField.LOCKER_TAP_INTERVAL)
        this.lockerTapCount = cbor.getInteger(PacketField.LOCKER_TAP_COUNT)
    }

    /**
     * TapLocker(500, 3) yields {LOCKER_TAP_INTERVAL: 500, LOCKER_TAP_COUNT: 3}. Neither value is
     * range-checked, so zero or negative numbers pass through.
     */
    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val map: MutableMap<CborObject, CborObject> = mutableMapOf()

        map.set(PacketField.LOCKER_TAP_INTERVAL, this.lockerTapIntervalMS)
        map.set(PacketField.LOCKER_TAP_COUNT, this.lockerTapCount)

        return map
    }
}
