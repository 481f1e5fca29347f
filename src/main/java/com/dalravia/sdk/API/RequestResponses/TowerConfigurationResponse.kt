/*
 * Holds the configuration commands for one tower as a list of strings, keyed by tower id under
 * JSON names matching the properties.
 */
package com.dalravia.sdk.API.RequestResponses

import com.google.gson.annotations.SerializedName

class TowerConfigurationResponse
{
    @SerializedName("towerId")
    var towerId: String

    @SerializedName("commands")
    var commands: List<String>

    constructor(towerId: String, commands: List<String>)
    {
        this.towerId = towerId
        this.commands = commands
    }
}
