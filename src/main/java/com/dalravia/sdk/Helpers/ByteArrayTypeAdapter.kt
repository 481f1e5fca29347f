/*
 * Serializes byte arrays for Gson as the text from toHexString, writing JSON null for a null
 * array; reading one back always throws.
 */
package com.dalravia.sdk.Helpers

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class ByteArrayTypeAdapter : TypeAdapter<ByteArray>() {
    override fun write(out: JsonWriter?, value: ByteArray?) {
        out?.value(
            value?.toHexString()
        )
    }

    override fun read(`in`: JsonReader?): ByteArray = throw UnsupportedOperationException("Reading ByteArray is not supported")
}
