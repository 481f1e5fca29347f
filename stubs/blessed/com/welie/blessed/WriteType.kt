// Stands in for the BLE library (package com.welie.blessed), which is served only from a registry
// this build cannot reach. Written for this project from its callers, in stubs/blessed; it works
// over the simulated radio described in SimulatedRadio.kt.
package com.welie.blessed

import android.bluetooth.BluetoothGattCharacteristic

/** How a characteristic is written; [property] is the characteristic property the write needs. */
enum class WriteType(internal val property: Int) {
    WITHOUT_RESPONSE(BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
}
