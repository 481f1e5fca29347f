/*
 * Kinds of tower, each with a fixed integer type code.
 */
package com.dalravia.sdk.Utils

enum class TowerType(val type: Int) {
    HARBOR(1),
    BLINK_SERVER(2),
    DFU(3)
}
