package com.dalravia.sdk.API.ErrorHandling

import java.io.IOException

import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

import okhttp3.ResponseBody

/**
 * Utility class used to extract error message from API responses.
 */
internal class ErrorUtils {

    companion object {

        /**
         * response.string() reads the body and can throw IOException; the body can only be read
         * once.
         */
        @Throws(IOException::class)
        fun parseError(responseCode: Int, errorMessage: String, response: ResponseBody): APIError {
            // The message starts empty and is always replaced below.
            val error = APIError(responseCode, "")

            // Extracts error message to description
            val errorJson = response.string()
            if(errorJson.isNotEmpty()) {
                // Falls back to the raw body text when it matches neither known error shape.
                error.errorMessage = extractErrorMessage(errorJson) ?: errorJson
            } else {
                // if error json is empty then use the HTTP message instead
                error.errorMessage = errorMessage
            }

            return error
        }

        /** Extracts the error message from the given error response body. */
        private fun extractErrorMessage(response: String): String? {
            var errorMessage: String? = null
            // Tries SimpleError first, then MultiError; a body matching neither yields null.
            try {
                // First attempt to parse the error into a SimpleError
                errorMessage = Json.decodeFromString<SimpleError>(response).detail
            } catch(e: SerializationException) {
                try {

                    // try parse the error json into a list of error bodies that hold the error description
                    val errorBodies = Json.decodeFromString<MultiError>(response)
                    errorMessage = errorBodies.description()

                } catch (ignored: SerializationException) {
                    // could not parse errors. return null.
                }
            }
            return errorMessage
        }
    }
}
