/*
 * Holds a device status reading as a SessionPacket of the DEVICE_STATUS type: temperature, clock
 * time, battery charge, battery millivolts, whether the tower is disabled and the reason. One
 * constructor takes the six values directly, and the other reads them from a decoded CborMap.
 * encodedFields writes them back under the same PacketField keys that the map constructor reads,
 * so the two sides mirror each other.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBoolean
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.getString
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class DeviceStatusInnerEnvelope : SessionPacket {

    override var type: Int = PacketType.DEVICE_STATUS.type

    var temperature: Int = 0
    var clockTime: Int = 0
    var batteryCharge: Int = 0
    var batteryMv: Int = 0
    /**
     * These defaults only hold until a constructor runs, since both constructors set all six
     * fields.
     */
    var towerDisabled: Boolean =  false
    var towerReason: String = ""

    constructor(
        temperature: Int,
        clockTime: Int,
        batteryCharge: Int,
        batteryMv: Int,
        towerDisabled: Boolean,
        towerReason: String
    ) : super() {
        this.temperature = temperature
        this.clockTime = clockTime
        this.batteryCharge = batteryCharge
        this.batteryMv = batteryMv
        this.towerDisabled = towerDisabled
        this.towerReason = towerReason
    }

    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        this.temperature = cbor.getInteger(PacketField.INFO_TEMPERATURE)
        this.clockTime = cbor.getInteger(PacketField.INFO_CLOCK_TIME)
        // batteryCharge travels under the INFO_BATTERY_CHANGE key on both the read and write
        // sides, so renaming one side without the other breaks decoding.
        this.batteryCharge = cbor.getInteger(PacketField.INFO_BATTERY_CHANGE)
        this.batteryMv = cbor.getInteger(PacketField.INFO_BATTERY_MV)
        // towerDisabled is the only boolean field and is read with getBoolean.
        this.towerDisabled = cbor.getBoolean(PacketField.TOWER_DISABLED)
        this.towerReason = cbor.getString(PacketField.TOWER_REASON)
    }

    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val map = mutableMapOf<CborObject, CborObject>()

        map[PacketField.INFO_TEMPERATURE] = temperature
        map[PacketField.INFO_CLOCK_TIME] = clockTime
        map[PacketField.INFO_BATTERY_CHANGE] = batteryCharge
        map[PacketField.INFO_BATTERY_MV] = batteryMv
        map[PacketField.TOWER_DISABLED] = towerDisabled
        map[PacketField.TOWER_REASON] = towerReason

        return map
    }
}
