/*
 * Maps each packet kind to a fixed integer code and turns a received code back into its constant.
 * The codes come in numbered groups with gaps between them, such as 9, 15 and 32 to 39. Any code
 * with no matching entry gives null from the lookup.
 */
package com.dalravia.sdk.LuxerBlink

/**
 * type is the wire code for each constant. No two entries share a value, so a lookup can match at
 * most one constant.
 */
enum class PacketType(val type: Int) {

    ACK                 (0),
    REQUEST_SESSION     (1),
    GRANT_SESSION       (2),
    SESSION_ERROR       (3),
    TERMINATE_SESSION   (4),
    ERROR               (5),
    INSTALL_KEY         (6),
    SUNSET_KEY          (7),
    REVOKE_KEY          (8),

    REQUEST_SYNC_STATUS (10),
    SYNC_STATUS         (11),
    SYNC_PULL           (12),
    SYNC_EVENTS         (13),
    SYNC_PUSH           (14),

    SYNC_MARK_SEEN_EVENTS (16),
    RESET_EVENT_COUNTER   (17),
    RESET_COMMAND_COUNTER (18),
    ADD_CLIENT_EVENT      (19),

    BOOT_EVENT(20),
    ERROR_EVENT(21),
    ERROR_RECOVERY_EVENT(22),
    SYNC_COMMANDS_EVENT(23),
    ACTIVITY_REPORT(24),
    KEY_UPDATE_EVENT(25),
    LOCKER_ACCESS_EVENT(26),
    CROWBAR_EVENT(27),
    WRONG_DOOR_EVENT(28),
    CLIENT_EVENT(29),
    SPECIAL_SESSION_EVENT(30),
    LOCKER_UPDATE_EVENT(31),

    FIND_AVAILABLE_LOCKERS(40),
    FOUND_LOCKERS(41),
    FIND_LOCKERS_WITH_TOKEN(42),
    OPEN_LOCKER_WITH_TOKEN(43),
    OPEN_AVAILABLE_LOCKER(44),

    REOPEN_LOCKER(45),
    LOCKER_OPENED(46),

    CHECK_LOCKER_DOOR(47),
    LOCKER_DOOR_STATE(48),
    REVERT_LOCKER_STATE(49),
    SET_KEYPAD_CODE(50),
    TAP_LOCKER(51),

    CHECK_ALL_LOCKER_DOORS(52),
    ALL_LOCKER_DOOR_STATES(53),

    GET_DEVICE_INFO(60),
    DEVICE_INFO(61),
    GET_KEY_INFO(62),
    KEY_INFO(63),
    GET_LOCKER_INFO(64),
    LOCKER_INFO(65),
    READ_DEVICE_STATUS(66),
    DEVICE_STATUS(67),
    FIRE_LOCK(68),
    CONTROL_LIGHT(69),
    READ_PORT_STATUS(70),
    PORT_STATUS(71),
    SOUND_BUZZER(72),
    SET_CLOCK(73),
    SET_SOLENOID_DELAY(74),

    KEYPAD_READ(78),
    KEYPAD_STATE(79),
    SET_LOCKER_TOKEN(80),
    SET_LOCKER_AVAILABLE(81),
    SET_LOCKER_KEYPAD(82),
    SET_LOCKER_DISABLED(83),

    READ_COUNTER(84),
    COUNTER_VALUE(85),
    RESET_COUNTER(86),

    SET_TOWER_ID(87),
    SET_TOWER_SERIAL(88),
    SET_TOWER_NAME(89),
    SET_TOWER_DISABLED(90),

    RESET_BATTERY_GAUGE(100),
    CONFIGURE_BLE(101),
    CONFIGURE_LOCKER(102),
    ADJUST_CLOCK(103),
    REBOOT_DEVICE(104),
    BEGIN_FIRMWARE_UPDATE(105),
    FACTORY_RESET(106),

    CHANGE_DEVICE_ID(130),
    DUMP_LOCKER_DATA(131),
    VERBOSE_MODE(132),
    FORCE_ERROR_MODE(133),

    /**
     * These codes sit at 200 and above, apart from the other groups.
     */
    REQUEST_SESSION_PAYLOAD(201),
    GRANT_SESSION_PAYLOAD(202),
    SYNC_EVENTS_PAYLOAD(213),
    SYNC_COMMANDS_PAYLOAD(214),
    OPEN_LOCKER_PAYLOAD(220);

    companion object {
        /**
         * Checks the constants one by one in declaration order and returns the first whose code
         * equals the argument. For example, 13 returns SYNC_EVENTS, while 9 and 107 return null
         * because no entry has those codes. Callers must handle the null result for unknown or
         * future codes.
         */
        fun fromType(type: Int): PacketType? {
            return values().firstOrNull { it.type == type }
        }
    }
}
