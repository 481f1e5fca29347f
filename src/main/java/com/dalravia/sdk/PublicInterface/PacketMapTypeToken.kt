/*
 * Gson type token that turns JSON into a Map<String, Any>.
 */
package com.dalravia.sdk.PublicInterface

import com.google.gson.reflect.TypeToken

internal class PacketMapTypeToken: TypeToken<Map<String, Any>>()
