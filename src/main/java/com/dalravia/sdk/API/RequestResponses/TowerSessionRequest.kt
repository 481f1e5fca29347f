/*
 * Forms the body of a tower session request: a duration, an array of claim strings and a firmware
 * version.
 */
package com.dalravia.sdk.API.RequestResponses

import com.google.gson.annotations.SerializedName

class TowerSessionRequest
{

    @SerializedName("duration")
    var duration: Int

    @SerializedName("claims")
    var claims: Array<String>

    // The Kotlin name fwVersion is sent under the JSON key version.
    @SerializedName("version")
    var fwVersion: String

    constructor(duration: Int, claims: Array<String>, fwVersion: String)
    {
        this.duration = duration
        this.claims = claims
        this.fwVersion = fwVersion
    }
}
