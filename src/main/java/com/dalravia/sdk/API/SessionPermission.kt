package com.dalravia.sdk.API

/**
 * An enumerable containing all the permissions given for a session within the SDK.
 */
enum class SessionPermission {

    /** Session is authorized to sync packets. */
    SYNC {
        // These strings are the values sent and must stay exactly as spelled; the constant names
        // are stored in the session token cache.
        override fun claimString(): String = "sync_packet"
    },

    /** Session is authorized for locker pickups. */
    LOCKER_PICKUP {
        override fun claimString(): String = "locker_pickup"
    },

    /** Session is authorized for locker deliveries. */
    LOCKER_DELIVERY {
        override fun claimString(): String = "locker_delivery"
    },

    /** Session has owner privileges. */
    OWNER {
        override fun claimString(): String = "owner"
    },

    /** Session has technician privileges. */
    TECHNICIAN {
        override fun claimString(): String = "technician"
    },

    /** Session has developer privileges. */
    DEVELOPER {
        override fun claimString(): String = "developer"
    };

    /** Returns the claim string sent for this permission. */
    abstract fun claimString(): String
}
