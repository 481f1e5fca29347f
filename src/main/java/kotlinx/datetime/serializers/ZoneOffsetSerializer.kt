package kotlinx.datetime.serializers

import kotlinx.datetime.TimeZone
import kotlinx.datetime.ZoneOffset
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A [KSerializer] that serializes the [ZoneOffset] objects to their ID and deserializes
 * timezone offsets from string IDs.
 *
 * Identifiers of time zones that are not fixed offsets are rejected with a [SerializationException].
 */
object ZoneOffsetSerializer : KSerializer<ZoneOffset> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("ZoneOffset", PrimitiveKind.STRING)

    /**
     * Accepts fixed offsets such as "+02:00" or "Z". Region IDs such as "Europe/Berlin" parse as a
     * time zone but are rejected here.
     */
    override fun deserialize(decoder: Decoder): ZoneOffset {
        val zone = TimeZone.of(decoder.decodeString())
        if (zone !is ZoneOffset) {
            throw SerializationException("Timezone identifier '$zone' does not correspond to a fixed-offset timezone")
        }
        return zone
    }

    override fun serialize(encoder: Encoder, value: ZoneOffset) {
        // Writes the offset ID, such as "+02:00", which deserialize reads back to an equal offset.
        encoder.encodeString(value.id)
    }
}
