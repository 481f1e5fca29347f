/*
 * Builds the wrapper for opening an available locker. The three nullable match criteria, followed
 * by the locker token, availability flag and client info, are passed in this order to
 * OpenAvailableLockerInnerEnvelope.
 */
package com.dalravia.sdk.LuxerBlink.Packets.LockerCommands

import com.dalravia.sdk.LuxerBlink.SessionPacket
import com.dalravia.sdk.LuxerBlink.WrapperPacket

class OpenAvailableLocker(matchLockerType : Int?, matchAvailable : Boolean?, matchToken : ByteArray?, lockerToken : ByteArray, lockerAvailable : Boolean, clientInfo : ByteArray) :
    WrapperPacket() {
        override lateinit var innerEnvelope: SessionPacket
        init {
            innerEnvelope = OpenAvailableLockerInnerEnvelope(matchLockerType, matchAvailable, matchToken, lockerToken, lockerAvailable, clientInfo)
        }
    }
