// A plain stand-in for the locker tower, kept in stubs/ and written for this project: the lockers
// and the event log the tower stand-in (StandInTower) keeps. Nothing here comes from a real tower.
package com.dalravia.standin.tower

import com.dalravia.sdk.Helpers.toHexString
import com.dalravia.sdk.LuxerBlink.PacketType
import com.google.iot.cbor.CborMap

/**
 * One locker of the tower stand-in. The tower changes these fields as the SDK's commands arrive;
 * a test may set them too (on the main thread, where the tower runs).
 *
 * [type] is the locker type id FoundLockers reports; [token] is the locker token (empty: none);
 * [available] marks a locker free for a new delivery.
 */
class Locker(
    val id: Int,
    val type: Int,
    available: Boolean = true,
    token: ByteArray = ByteArray(0),
    doorOpen: Boolean = false,
    keypadCode: String = "",
) {
    var available: Boolean = available
    var token: ByteArray = token
    var doorOpen: Boolean = doorOpen
    var keypadCode: String = keypadCode
    var keypadCodePersists: Boolean = false
    var keypadNextToken: ByteArray = ByteArray(0)
    var keypadNextAvailable: Boolean = false
    var disabled: Boolean = false

    /** TapLocker commands received for this locker (count summed). */
    var taps: Int = 0

    /** Convenience for text tokens: the token as UTF-8. */
    val tokenText: String get() = token.decodeToString()

    override fun toString(): String =
        "Locker(id=$id, type=$type, available=$available, token=${token.toHexString()}, " +
            "door=${if (doorOpen) "open" else "closed"}, keypad='$keypadCode', disabled=$disabled)"
}

/**
 * One entry of the tower's event log. [index] is its position in the log (the sync event index),
 * [cbor] the CBOR encoding of its map: TYPE, PACKET_TIMESTAMP and the fields of the action that
 * logged it (see StandInTower for which action logs what). That encoding is what SyncPull seals.
 */
class TowerEvent(val index: Int, val type: PacketType, val cbor: ByteArray) {
    val map: CborMap get() = CborMap.createFromCborByteArray(cbor)

    override fun toString(): String = "TowerEvent($index, $type, $map)"
}
