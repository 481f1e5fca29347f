/*
 * Orders log severities; filtering compares declaration order, not the type number.
 */
package com.dalravia.sdk.Utils

enum class HarborLogLevel(val type: Int) {
    DEBUG(0),
    VERBOSE(1),
    INFO(5),
    WARNING(15),
    ERROR(20)
}
