/*
 * Lists local packet failures. Each failure converts either to a thrown PacketErrorException or to
 * a HarborError whose code runs 1001 to 1004 in declaration order. Both conversions use the same
 * message for a given constant.
 */
package com.dalravia.sdk.LuxerBlink

import com.dalravia.sdk.Models.HarborError

public enum class PacketError {
    FAULT {
        // This message is declared inside the constant's own body, so it can't be read through the
        // PacketError type; callers reach it only through the two conversions.
        val message = "Something went wrong with the packet"

        override fun asPacketErrorException(): PacketErrorException = PacketErrorException(message)

        override fun asHarborError(): HarborError = HarborError(1001, message)
    },
    BAD_PACKET {
        val message = "The packet you're trying to encode or decode is not properly formatted"

        override fun asPacketErrorException(): PacketErrorException = PacketErrorException(message)

        override fun asHarborError(): HarborError = HarborError(1002, message)
    },
    VALIDATION_FAILED {
        val message = "The packet is properly formatted but some validations failed. Check if the session IDs match in the inner and outer envelopes"

        override fun asPacketErrorException(): PacketErrorException = PacketErrorException(message)

        override fun asHarborError(): HarborError = HarborError(1003, message)
    },
    DECRYPTION_FAILED {
        val message = "The packet failed to be decrypted"

        override fun asPacketErrorException(): PacketErrorException = PacketErrorException(message)

        override fun asHarborError(): HarborError = HarborError(1004, message)
    };

    /**
     * Every constant must override both members, so a new constant needs its own message and an
     * unused 100x code.
     */
    abstract fun asPacketErrorException(): PacketErrorException

    abstract fun asHarborError(): HarborError
}
