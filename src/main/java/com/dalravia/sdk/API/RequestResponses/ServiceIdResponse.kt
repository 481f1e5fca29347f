/*
 * Pairs a service name with its UUID string, both read by Gson from JSON keys of the same names.
 */
package com.dalravia.sdk.API.RequestResponses

import com.google.gson.annotations.SerializedName

class ServiceIdResponse
{
    @SerializedName("name")
    var name: String

    @SerializedName("uuid")
    var uuid: String

    constructor(name: String, uuid: String)
    {
        this.name = name
        this.uuid = uuid
    }
}
