/*
 * Holds the token pair returned by login, with Gson mapping the snake_case JSON keys access_token
 * and token_type onto camelCase properties.
 */
package com.dalravia.sdk.API.RequestResponses

import com.google.gson.annotations.SerializedName

class LoginResponse
{
    @SerializedName("access_token")
    var accessToken: String

    @SerializedName("token_type")
    var tokenType: String

    constructor(accessToken: String, tokenType: String)
    {
        this.accessToken = accessToken
        this.tokenType = tokenType
    }
}
