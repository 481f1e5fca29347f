// Stands in for the BLE library (package com.welie.blessed), which is served only from a registry
// this build cannot reach. Written for this project from its callers, in stubs/blessed; it works
// over the simulated radio described in SimulatedRadio.kt.
package com.welie.blessed

/** The outcome of a GATT operation. */
enum class GattStatus {
    SUCCESS,

    /** The device refused a read (ATT error 0x02). */
    READ_NOT_PERMITTED,

    /** A generic failure (Android's GATT_ERROR, 133). */
    ERROR,

    /** The operation was cancelled before it completed. */
    CANCEL
}
