// Stands in for the BLE library (package com.welie.blessed), which is served only from a registry
// this build cannot reach. Written for this project from its callers, in stubs/blessed; it works
// over the simulated radio described in SimulatedRadio.kt.
package com.welie.blessed

/** Why a connection failed or ended, named after the Bluetooth HCI error codes. */
enum class HciStatus {
    /** 0x08: the device went out of range. */
    CONNECTION_TIMEOUT,

    /** 0x13: the device ended the connection. */
    REMOTE_USER_TERMINATED_CONNECTION,

    /** 0x16: this central ended the connection. */
    CONNECTION_TERMINATED_BY_LOCAL_HOST,

    /** 0x3E: the connection could not be set up. */
    CONNECTION_FAILED_ESTABLISHMENT
}
