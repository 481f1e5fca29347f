/*
 * Serializable error body whose details render as newline-terminated text.
 */
package com.dalravia.sdk.API.ErrorHandling

import kotlinx.serialization.Serializable

@Serializable
public data class MultiError(val detail: List<ErrorDetail>)
{
    fun description(): String
    {
        var output = ""

        for(error in detail)
        {
            // Only the final loc entry is shown; an empty loc makes last() throw.
            output += "${error.loc.last()}: ${error.msg}\n"
        }

        return output
    }
}
