// Stands in for the BLE library (package com.welie.blessed), which is served only from a registry
// this build cannot reach. Written for this project from its callers, in stubs/blessed; it works
// over the simulated radio described in SimulatedRadio.kt.
package com.welie.blessed

import android.bluetooth.le.ScanResult

/** Scan and connection events of a [BluetoothCentralManager], delivered on its Handler. */
abstract class BluetoothCentralManagerCallback {
    open fun onDiscoveredPeripheral(peripheral: BluetoothPeripheral, scanResult: ScanResult) {}

    /** The services are already discovered here; onServicesDiscovered follows. */
    open fun onConnectedPeripheral(peripheral: BluetoothPeripheral) {}

    open fun onConnectionFailed(peripheral: BluetoothPeripheral, status: HciStatus) {}

    open fun onDisconnectedPeripheral(peripheral: BluetoothPeripheral, status: HciStatus) {}
}
