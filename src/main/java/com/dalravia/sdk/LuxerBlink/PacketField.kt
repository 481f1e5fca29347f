package com.dalravia.sdk.LuxerBlink

/**
 * fieldId is each field's numeric key and description its snake_case name, which
 * FieldsMap.fieldName returns for that id. Ids are mostly grouped by tens by area and are not
 * contiguous: 11, 13 to 19, 24, 28 and 29, 36 to 39, 48 and 49, 52 to 59, 63 to 69, 84 to 89, 93
 * to 99, 105 to 109, 119, 139, 148 and 149 are unused. Ids must stay unique, because FieldsMap
 * keeps only the last description for a repeated id.
 */
public enum class PacketField(val fieldId: Long, val description: String) {
    /** A type identifier for the type of message wrapped. Must match INNER_WRAPPER */
    TYPE(1, "packet_type"),

    /** A uint error code value to indicate a Packet error */
    ERROR_CODE(2, "error_code"),

    /** A string with additional error information */
    ERROR_MESSAGE(3, "error_message"),

    /** The original packet sent by the app when an error is sent in reply to a bad packet */
    ERROR_SOURCE(4, "error_source"),

    /** A Uint32 value containing a timestamp of the packet's creation time in seconds. */
    PACKET_TIMESTAMP(5, "packet_timestamp"),

    /** A Uint32 value containing a timestamp of the packet's expiration in seconds */
    PACKET_EXPIRES(6, "packet_expires"),

    /**
     * A list of packets to wrap to be encrypted into one packet. Packets are sent sequentially for
     * processing specified by the order in the map. When wrapped in the Packet CDDL object, both
     * inner wrapper keys must match.
     */
    INNER_WRAPPER(7, "inner_wrapper"),

    /**
     * A byte buffer containing the cryptographic hash digest used as an authentication tag for
     * this packet. The tag uses the included session keys. It is used on both other Inner wrapper
     * fields and Payload Wrapper fields.
     */
    INNER_AUTH(8, "inner_auth"),

    /**
     * A list of packets to wrap to be encrypted into one packet. Packets are sent sequentially for
     * processing specified by the order in the map. When wrapped in the Packet CDDL object, both
     * inner wrapper keys must match.
     */
    PAYLOAD(9, "payload"),

    /**
     * A byte buffer containing the cryptographic hash digest used as an authentication tag for
     * this packet. The tag uses the included session keys. It is used on both other Inner wrapper
     * fields and Payload Wrapper fields.
     */
    PAYLOAD_AUTH(10, "payload_auth"),

    /** A uint value that describes the type of data contained in the payload */
    PAYLOAD_TYPE(12, "payload_type"),

    /**
     * A uin32 value with a random value to prevent replay attacks
     */
    SESSION_REQUEST_NONCE(20, "session_request_nonce"),

    /**
     * A uint32 value with a random value to prevent replay attacks
     */
    SESSION_GRANT_NONCE(21, "session_grant_nonce"),

    /**
     * A uint32 value with a random value. It is used as the sessionId for the session
     */
    SESSION_ID(22, "session_id"),

    /**
     * A byte buffer with dynamically generated key information for the session
     */
    SESSION_KEY(23, "session_key"),

    /**
     * Used for tracking session broadcasts in a single session. A sequence number is
     * incremented per event when syncing to ensure that packets are received in the correct
     * order and without duplication.
     */
    SESSION_SEQUENCE(25, "session_sequence"),

    /** Used for temporary debug logging of BLE session permissions */
    SESSION_PERMISSIONS(26, "session_permissions"),

    /** Used for temporary debug logging of BLE session client ID */
    SESSION_CLIENT_ID(27, "session_client_id"),

    /** A uint32 pseudo-random identifier to prevent processing the same packet twice */
    SYNC_ID(30, "sync_id"),

    /** A uint32 representing the event start index in the EventLog */
    SYNC_EVENT_START(31, "sync_event_start"),

    /** A uint32 representing the number of events requested in the event Log */
    SYNC_EVENT_COUNT(32, "sync_event_count"),

    /** A uint32 representing the command start index in the CommandLog */
    SYNC_COMMAND_START(33, "sync_command_start"),

    /** A uint32 representing the number of commands requested in the Command Log */
    SYNC_COMMAND_COUNT(34, "sync_command_count"),

    /** A buffer containing binary blobs of sync data as sent by the device */
    SYNC_BATCH_DATA(35, "sync_batch_data"),

    /**
     * borb means BLE Operation Response Buffer
     * string uuid; A unique id
     */
    KEY_ID(40, "key_id"),

    /** A byte buffer representing the actual key */
    KEY_DATA(41, "key_data"),

    /** A byte buffer containing The packet's enc/dec/sig flags, IV and auth tag */
    KEY_AUTH(42, "key_auth"),

    /** A uint value that represents the current key rotation
     *  If Key One uses true */
    KEY_ROTATION(43, "key_rotation"),

    /** A uint16 mask value that represents 16-bit key indentifiers */
    KEY_LOCATOR(44, "key_locator"),

    /** A uint32 value that represents a timestamp for the current key expiration in seconds */
    KEY_SUNSET(45, "key_sunset"),

    /** A uint32 value that represents the timestamp for the current hour key expiration in seconds*/
    KEY_EXPIRES(46, "key_expires"),

    /** A uint32 value that represents the timestamp for the curent hour key expiration in seconds*/
    KEY_VALID(47, "key_valid"),

    /** A uint32 number of duplicate events received during sync */
    EVENT_DUPS(50, "event_dups"),

    /** A uint32 number of dropped events received during sync */
    EVENT_DROPPED(51, "event_dropped"),


    /// device identification fields
    /// tower_name // A string with the name of the tower borb (simulator)
    /// tower_id // A string with the id of the tower
    /// client_info // A string with a description of the device
    TOWER_NAME(60, "tower_name"),
    TOWER_ID(61, "tower_id"),
    CLIENT_INFO(62, "client_info"),

    /**
     * Identifier fields
     * locker_id; A unique identifier for the locker
     */
    LOCKER_ID(70, "locker_id"),

    /** A byte buffer identifying the type of locker assigned */
    LOCKER_TYPE_ID(71, "locker_type_id"),

    /** A uint the physical ID for the locker on the door matrix (1-99).
     * simulator sends value of zero*/
    LOCKER_PHYSICAL_ID(72, "locker_physical_id"),

    /** A boolean indicating whether the locker available to be used */
    LOCKER_AVAILABLE(73, "locker_available"),

    /** A boolean indicating that the locker is disabled for use */
    LOCKER_DISABLED(74, "locker_disabled"),

    /** A binary token identifying previous locker users, allowing access */
    LOCKER_TOKEN(75, "locker_token"),

    /** A boolean indicating whether the locker door is open */
    LOCKER_DOOR_OPEN(76, "locker_door_open"),

    /**
     * A uint16 value that indicates the type of reason for the last locker open.
     * simulator does not track this parameter*/
    LOCKER_OPEN_REASON(77, "locker_open_reason"),

    /**
     * An array that maps the locker type identifiers to the respective hardware ID on the tower.
     * simulator sends example values
     */
    LOCKER_TYPE_MAP(78, "locker_type_map"),

    /**
     * two bytes representing which lockers are open
     * Each bit in the bytes represents one of the possible 16 lockers
     * simulator sends 0x0
     */
    LOCKER_DOORS_OPEN(79, "locker_doors_open"),

    /**
     * large uint value that represents the first 6 digits of a 8-digit code
     * simulator sends incorrect PIN value for all keypad codes
     */
    KEYPAD_CODE(80, "keypad_code"),

    /**
     * A boolean represents a keycode/locker bond should persist. This will prevent
     * the locker being overridden when the keycode is matched.
     * simulator returns false
     */
    KEYPAD_CODE_PERSISTS(81, "keypad_code_persists"),

    /**
     * uint8 representing the token assigned to the next locker
     * simulator always returns zero*/
    KEYPAD_NEXT_TOKEN(82, "keypad_next_token"),

    /**
     * A boolean representing if first locker of the group is available
     * simulator always returns false*/
    KEYPAD_NEXT_AVAILABLE(83, "keypad_next_available"),

    /**
     * Binary Token identifying a member for badge assignment
     * uin16_t id; The ID that the member scans
     * simulator always returns zero*/
    MATCH_TOKEN(90, "match_token"),

    /**
     * A boolean flag to indicate if the matched locker is available or not
     * simulator always returns false*/
    MATCH_AVAILABLE(91, "match_available"),

    /**
     * A uint value that represents the type of locker to open
     * simulator always returns zero*/
    MATCH_LOCKER_TYPE(92, "match_locker_type"),

    /// Device interaction commands and parameters
    /// buzzer_sound // A string with a pre-defined sound name. One of:
    /// locker_tap_interval // Uint32 representing milliseconds between pulses when tapping lockers
    /// locker_tap_count // A uint8 repreesnting the number of pulses to generate from one to 127
    /// locker_light_on // A boolean indicating whether to turn the locker light on or off
    /// locker_lock_firing // A boolean indicating whether to open or close the locker lock
    /// 100-104
    BUZZER_SOUND(100, "buzzer_sound"),
    LOCKER_TAP_INTERVAL(101, "locker_tap_interval"),
    /**
     * Fits a uint8, but the stated range stops at 127, not 255.
     */
    LOCKER_TAP_COUNT(102, "locker_tap_count"),
    LOCKER_LIGHT_ON(103, "locker_light_on"),
    LOCKER_LOCK_FIRING(104, "locker_lock_firing"),

    /// Device Info field ids
    /// count_ble_connections; // A uint32 value representing the total number of logged connections. This would include invalid attempts
    /// count_board_wakeups; // A uint32 value logging the total number of times that the application processor starts up
    /// count_doors_opened; // A uint32 value representing the total number of doors opened by system operation
    /// count_locker_sessions; // A uint32 value representing the total number of locker sessions opened with the locker thread
    /// count_special_sessions; // A uint32 value representing the total number of special sessions executed. This would include special door openings or swing outs
    /// count_faults; // A uint32 value representing the number of times that the tower has encountered a critical operation fault requiring a reset of some form
    /// count_errors; // A uint32 value representing the total number of errors tracked during runtime. Does not include device faults or communication errors.
    /// count_failed_sessions; // A uint32 value logging the total number of session authentication errors
    COUNT_BLE_CONNECTIONS(110, "count_ble_connections"),
    COUNT_BOARD_WAKEUPS(111, "count_board_wakeups"),
    /**
     * A running total, unlike LOCKER_DOORS_OPEN (79), which is a 16-bit mask of the doors open
     * now.
     */
    COUNT_DOORS_OPENED(112, "count_doors_opened"),
    COUNT_LOCKER_SESSIONS(113, "count_locker_sessions"),
    COUNT_SPECIAL_SESSIONS(114, "count_special_sessions"),
    COUNT_FAULTS(115, "count_faults"),
    COUNT_ERRORS(116, "count_errors"),
    COUNT_FAILED_SESSIONS(117, "count_failed_sessions"),
    /**
     * The only id in the 110 to 118 counter block that the list above does not describe.
     */
    COUNT_SESSION_TIMEOUTS(118, "count_session_timeouts"),

    /// info_uptime; // A uint32 value representing the number of seconds the tower has been running
    /// info_temp_low; // A int16 value representing the minimum temperature the tower has logged in Celsius
    /// info_temp_high; // A int16 value representing the maximum temperature the tower has logged in Celsius
    /// info_battery_health; // A uint value representation of the battery health. 0-100
    /// info_battery_change; // A uint32 value representing the number of battery changes performed
    /// info_firmware_version; // A string value containing the detailed version of the firmware
    /// info_device_model; // // A byte buffer with information about the tower board model
    /// info_device_serial; // A byte buffer with the specific serial number of the tower
    /// info_device_attached; // A boolean value indicating that the tower is still attached to the locker assembly (for tamper detection)
    /// info_ram_size; // A uint value representing the largest system free heap block across all microcontrollers
    /// info_code_size; // A uint32 value representing the remaining code space available across all microcontrollers
    /// info_components; // A uint32 value representing the number of internal system components that have started on this device
    INFO_UPTIME(120, "info_uptime"),
    /**
     * Signed int16, unlike the uint32 counters, so readings below zero Celsius arrive as negative
     * values.
     */
    INFO_TEMP_LOW(121, "info_temp_low"),
    INFO_TEMP_HIGH(122, "info_temp_high"),
    INFO_BATTERY_HEALTH(123, "info_battery_health"),
    INFO_BATTERY_CHANGE(124, "info_battery_change"),
    INFO_FIRMWARE_VERSION(125, "info_firmware_version"),
    INFO_DEVICE_MODEL(126, "info_device_model"),
    /**
     * A separate id from INFO_TOWER_SERIAL (138), although both are described as identifying the
     * tower.
     */
    INFO_DEVICE_SERIAL(127, "info_device_serial"),
    INFO_DEVICE_ATTACHED(128, "info_device_attached"),
    INFO_CLOCK_TIME(129, "info_clock_time"),
    /**
     * The largest free heap block, not the total free memory.
     */
    INFO_RAM_SIZE(130, "info_ram_size"),
    INFO_CODE_SIZE(131, "info_code_size"),
    INFO_COMPONENTS(132, "info_components"),
    INFO_LOCKER(133, "info_locker"),
    /**
     * Separate from INFO_KEYS_HELD, INFO_KEYS_PRESSED and INFO_KEYS_RELEASED (140 to 142) and from
     * the KEY_ ids in the 40s.
     */
    INFO_KEYS(134, "info_keys"),

    /** A byte buffer with the id of the MAIN/NUC board */
    MAINBOARD_ID(135, "mainboard_id"),

    /** A byte buffer with the id of the 1st shield value
     * simulator returns locker type id, even when the tower is empty*/
    SHIELD1_ID(136, "shield1_id"),

    /** A byte buffer with the id of the 2nd shield value. Same as SHIELD_1
     * simulator returns locker type id, even when the tower is empty*/
    SHIELD2_ID(137, "shield2_id"),

    /** A byte buffer with the id of the tower
     * simulator returns incorrect serial number sometimes */
    INFO_TOWER_SERIAL(138, "info_tower_serial"),
    /** A byte buffer representing which counters are being tracked */
    INFO_KEYS_HELD(140, "info_keys_held"),

    /** A byte buffer representing which keyPress events have been triggered */
    INFO_KEYS_PRESSED(141, "info_keys_pressed"),

    /** A byte buffer representing which counters have been released */
    INFO_KEYS_RELEASED(142, "info_keys_released"),

    /**
     * A int16 value representing the temperature that is being kept track of
     * The temperature is the average of the temperatures at all devices
     */
    INFO_TEMPERATURE(143, "info_temperature"),

    /** A uint8 value representing the index for the counter information being pushed */
    INFO_COUNTER_ID(144, "info_counter_id"),

    /**
     * Holds the value of the counter whose index INFO_COUNTER_ID (144) gives, so the two are read
     * together.
     */
    INFO_COUNTER_VALUE(145, "info_counter_value"),

    /**
     * A uint32 value indicating the time that the counter information was last cleared
     * simulator always returns zero
     */
    INFO_COUNTER_LAST_RESET(146, "info_counter_last_reset"),

    /** A uint32 value representing the current battery voltage*/
    INFO_BATTERY_MV(147, "info_battery_mv"),

    /// set_battery_data; // A battery reading configuration for calibrating MVolt/percent relationship
    /// set_clock; // A uint32 value reserved for setting the microcontroller's clock
    /// adjust_clock; // A uint value indicating a clock drift adjustment to calibrate the built in crystal
    /// clear_all_state; // A boolean value to reset all device state to factory default.
    /// solenoid_delay; // The time to keep a locker open
    /// tower_disabled; // If all potential lockers are disabled or are quarantined
    /// tower_reason; // a string to give user feedback on the reason for disable
    SET_BATTERY_DATA(150, "set_battery_data"),
    SET_CLOCK(151, "set_clock"),
    ADJUST_CLOCK(152, "adjust_clock"),
    /**
     * When true, resets all device state to factory default; BlinkError 506 is the code for a
     * factory reset in progress.
     */
    CLEAR_ALL_STATE(153, "clear_all_state"),
    SOLENOID_DELAY(154, "solenoid_delay"),
    /**
     * Paired with TOWER_REASON (156), the string that explains the disable to the user.
     */
    TOWER_DISABLED(155, "tower_disabled"),
    TOWER_REASON(156, "tower_reason"),
}
