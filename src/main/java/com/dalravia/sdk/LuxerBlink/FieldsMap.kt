/*
 * Reverse lookup from PacketField ids to names, filled once on first access; unknown ids return an
 * empty string.
 */
package com.dalravia.sdk.LuxerBlink

object FieldsMap {
    val map: HashMap<Long, String> = HashMap()

    init {
        PacketField.values().forEach {
           map[it.fieldId] = it.description
        }
    }

    fun fieldName(fieldId: Long): String {
        return map[fieldId] ?: ""
    }
}
