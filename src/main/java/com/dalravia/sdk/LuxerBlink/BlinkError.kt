/*
 * Turns numeric device error ids into readable "NAME: description" text through one static lookup.
 * The ids are grouped by hundreds, and each group shares a name prefix: 0 and 1 are general, 1xx
 * are MSG_ (message format), 2xx are AUTH_, 3xx are HW_, 4xx are FW_ and 5xx are SYS_. An id not
 * listed falls to a generic "Unknown error", which is a different string from the one for id 1.
 */
package com.dalravia.sdk.LuxerBlink

/**
 * The class holds no state and only its companion has a member, so it is called as
 * BlinkError.descriptionForErrorId(id) without creating an instance.
 */
class BlinkError {
    companion object {
        /**
         * Only exact matches count and there is no range logic: 208 gives AUTH_SIZE, but 209 gives
         * "Unknown error". The method never throws and never returns null, so its result can be
         * shown directly.
         */
        fun descriptionForErrorId(errorId: Int): String {
            return when (errorId) {
                // Id 0 means no error, yet it still returns a non-empty description, so code that
                // treats any returned text as a failure has to skip 0 first.
                0 -> "NONE: No error"
                1 -> "UNKNOWN: Unknown error"
                // Each group has a base id for an unspecified error in that group (100, 200, 300,
                // 400, 500), followed by its specific codes.
                100 -> "MSG_UNKNOWN: Unknown message error"
                101 -> "MSG_INVALID_ID: Unsupported message type ID"
                102 -> "MSG_ITEM_MISSING: Required Item key or message parameter not found"
                103 -> "MSG_ITEM_TYPE: Item key found, but wrong CBOR type"
                104 -> "MSG_ITEM_RANGE: Item found, but outside of parameter range"
                105 -> "MSG_ITEM_LENGTH: Item found, but length does not match requirement. (ex. Key size)"
                106 -> "MSG_ITEM_VALUE: Item found, but value not appropriate (ex. unsupported setting)"
                107 -> "MSG_EXPIRED: Expired sync packet"
                108 -> "MSG_CBOR_INVALID: Failed CBOR message validation, message may be corrupted or malformed"
                200 -> "AUTH_UNKNOWN: Unknown authentication error"
                201 -> "AUTH_INVALID: Failed authentication"
                202 -> "AUTH_NO_SESSION: No active session, required for requested action"
                203 -> "AUTH_KEY_INVALID: Unsupported Key ID/rotation"
                204 -> "AUTH_PERMISSIONS: Session role does not permit command execution"
                205 -> "AUTH_SESSION_ID: No session found with given ID or ID no longer valid"
                206 -> "AUTH_TOWER_ID: Tower ID mismatch in sync command, invalid target"
                207 -> "AUTH_SIGNATURE: Payload signature invalid"
                208 -> "AUTH_SIZE: Payload too large to decrypt/encrypt"
                // This text carries no further detail; the cause is only available from the
                // device's own log.
                300 -> "HW_UNKNOWN: Hardware error - see print log in the device debugger"
                301 -> "HW_PORT: Locker hardware port not supported"
                302 -> "HW_MEMORY: System out of memory"
                303 -> "HW_OVERTEMP: Temp value above safe threshold"
                304 -> "HW_UNDERTEMP: Temp value below safe threshold"
                305 -> "HW_BATTERY_CRITICAL: Battery critically low"
                306 -> "HW_SPI_INIT: SPI flash init failure or not found"
                307 -> "HW_RTC: RTC communication failure"
                308 -> "HW_BATTERY_MONITOR: Battery monitor failure"
                309 -> "HW_KEYPAD: Keypad failure"
                310 -> "HW_INTERNAL_FLASH: Internal flash failure"
                311 -> "HW_BATTERY_VOLTAGE: Battery voltage out of range"
                312 -> "HW_BATTERY_MON_CFG: Battery monitor not configured"
                313 -> "HW_BATTERY_EOS: Battery has reached end of service"
                314 -> "HW_BATTERY_DISABLED: Battery monitoring is disabled"
                400 -> "FW_UNKNOWN: Unknown FW error"
                401 -> "FW_CBOR_LIB: Unknown CBOR library error"
                402 -> "FW_CBOR_MEM: Cbor buffer allocation too small"
                403 -> "FW_CRYPTO_LIB: Crypto library failure"
                404 -> "FW_INVALID_EVENT: Invalid event stored"
                500 -> "SYS_UNKNOWN: Unknown system error"
                501 -> "SYS_PORT_CONFIG: Locker port not configured"
                502 -> "SYS_LOCKER_NOT_FOUND: Locker not found"
                503 -> "SYS_LAST_OPEN_INFO: Last opened locker data invalid or not found"
                504 -> "SYS_LAST_OPEN: No last opened locker"
                505 -> "SYS_RESOURCES: Not enough available memory to perform action. Wait and retry"
                506 -> "SYS_FACTORY_RESET: Factory Reset in progress"
                507 -> "SYS_FLASH_RECOVERY: SPI Flash recovery in progress"
                508 -> "SYS_SYNC_PUSH: Invalid sync push command handling"
                509 -> "SYS_LOCKERS_BUSY: Attempt to configure locker while busy"
                // 510 is the highest id mapped. Ids above it, negatives and the gaps 2-99,
                // 109-199, 209-299, 315-399 and 405-499 all reach the else branch.
                510 -> "SYS_SYNC_BUSY: Attempt to sync while machinery is already in use"
                else -> "Unknown error"
            }
        }
    }
}
