/*
 * Mutable record of one tower seen over Bluetooth: its identity, firmware, name, peripheral,
 * signal strength and type.
 */
package com.dalravia.sdk.Models

import com.dalravia.sdk.Utils.TowerType
import com.welie.blessed.BluetoothPeripheral

class Tower(var fwVersion: String?,
            var towerId: ByteArray?,
            var towerName: String?,
            var peripheral: BluetoothPeripheral,
            RSSI: Int,
            var towerType: TowerType) {
    var RSSI = RSSI
}
