/*
 * Carries device information as a SessionPacket whose type is fixed to the DEVICE_INFO code. The
 * field-by-field constructor fills the eleven values when a packet is built in code. The CborMap
 * constructor reads the same eleven values out of a decoded map, key by key. encodedFields writes
 * them back under the same PacketField keys, so the decode and encode sides mirror each other and
 * must be changed together.
 */
package com.dalravia.sdk.LuxerBlink.Packets.TechnicianCommands

import com.google.iot.cbor.CborMap
import com.google.iot.cbor.CborObject
import com.dalravia.sdk.Helpers.getBstr
import com.dalravia.sdk.Helpers.getInteger
import com.dalravia.sdk.Helpers.getString
import com.dalravia.sdk.Helpers.set
import com.dalravia.sdk.LuxerBlink.PacketErrorException
import com.dalravia.sdk.LuxerBlink.PacketField
import com.dalravia.sdk.LuxerBlink.PacketType
import com.dalravia.sdk.LuxerBlink.SessionPacket

class DeviceInfoInnerEnvelope : SessionPacket {

    /**
     * Set from PacketType, not from any field read in this class's constructors.
     */
    override var type: Int = PacketType.DEVICE_INFO.type

    var clockTime: Int = 0
    var towerId: ByteArray = ByteArray(0)
    var towerName: String = ""
    var deviceModel: String = ""
    var deviceSerial: String = ""
    var towerSerial: String = ""
    var firmwareVersion: String = ""
    /**
     * The -1 ids, zeros and empty strings and array are only initial values, because both
     * constructors overwrite every field.
     */
    var mainboardId: Int = -1
    var shield1Id: Int = -1
    var shield2Id: Int = -1
    var solenoidDelay: Int = 0

    constructor(
        clockTime: Int,
        towerId: ByteArray,
        towerName: String,
        deviceModel: String,
        deviceSerial: String,
        towerSerial: String,
        firmwareVersion: String,
        mainboardId: Int,
        shield1Id: Int,
        shield2Id: Int,
        solenoidDelay: Int
    ) : super() {
        this.clockTime = clockTime
        this.towerId = towerId
        this.towerName = towerName
        this.deviceModel = deviceModel
        this.deviceSerial = deviceSerial
        this.towerSerial = towerSerial
        this.firmwareVersion = firmwareVersion
        this.mainboardId = mainboardId
        this.shield1Id = shield1Id
        this.shield2Id = shield2Id
        this.solenoidDelay = solenoidDelay
    }

    /**
     * Declared to throw PacketErrorException. super(cbor) runs before any field is read, and every
     * key read here must match the key written in encodedFields, or a packet built by one side
     * cannot be read by the other.
     */
    @Throws(PacketErrorException::class)
    constructor(cbor: CborMap) : super(cbor) {
        this.clockTime = cbor.getInteger(PacketField.INFO_CLOCK_TIME)
        // towerId is the only byte-string field, read with getBstr rather than getString, matching
        // the ByteArray written back in encodedFields.
        this.towerId = cbor.getBstr(PacketField.TOWER_ID)
        this.towerName = cbor.getString(PacketField.TOWER_NAME)
        this.deviceModel = cbor.getString(PacketField.INFO_DEVICE_MODEL)
        this.deviceSerial = cbor.getString(PacketField.INFO_DEVICE_SERIAL)
        this.towerSerial = cbor.getString(PacketField.INFO_TOWER_SERIAL)
        this.firmwareVersion = cbor.getString(PacketField.INFO_FIRMWARE_VERSION)
        this.mainboardId = cbor.getInteger(PacketField.MAINBOARD_ID)
        this.shield1Id = cbor.getInteger(PacketField.SHIELD1_ID)
        this.shield2Id = cbor.getInteger(PacketField.SHIELD2_ID)
        this.solenoidDelay = cbor.getInteger(PacketField.SOLENOID_DELAY)
    }

    /**
     * Builds a new map on every call with one entry per field. The imported set helper lets Int,
     * String and ByteArray values be stored directly under the CborObject keys.
     */
    override fun encodedFields(): MutableMap<CborObject, CborObject> {
        val map = mutableMapOf<CborObject, CborObject>()
        map[PacketField.INFO_CLOCK_TIME] = clockTime
        map[PacketField.TOWER_ID] = towerId
        map[PacketField.TOWER_NAME] = towerName
        map[PacketField.INFO_DEVICE_MODEL] = deviceModel
        map[PacketField.INFO_DEVICE_SERIAL] = deviceSerial
        map[PacketField.INFO_TOWER_SERIAL] = towerSerial
        map[PacketField.INFO_FIRMWARE_VERSION] = firmwareVersion
        map[PacketField.MAINBOARD_ID] = mainboardId
        map[PacketField.SHIELD1_ID] = shield1Id
        map[PacketField.SHIELD2_ID] = shield2Id
        map[PacketField.SOLENOID_DELAY] = solenoidDelay
        return map
    }
}
