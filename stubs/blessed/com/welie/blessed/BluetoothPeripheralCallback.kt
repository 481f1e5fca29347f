// Stands in for the BLE library (package com.welie.blessed), which is served only from a registry
// this build cannot reach. Written for this project from its callers, in stubs/blessed; it works
// over the simulated radio described in SimulatedRadio.kt.
package com.welie.blessed

import android.bluetooth.BluetoothGattCharacteristic

/** GATT events of one connection, delivered on the central's Handler. */
abstract class BluetoothPeripheralCallback {
    open fun onServicesDiscovered(peripheral: BluetoothPeripheral) {}

    /** A read's result or a notification; [value] is empty when [status] is not SUCCESS. */
    open fun onCharacteristicUpdate(
        peripheral: BluetoothPeripheral,
        value: ByteArray,
        characteristic: BluetoothGattCharacteristic,
        status: GattStatus
    ) {}
}
