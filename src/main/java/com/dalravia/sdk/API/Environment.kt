package com.dalravia.sdk.API

enum class Environment {

    /** Development environment used for internal development. */
    DEVELOPMENT {
        override fun envName(): String = "Development"
        // Each base URL ends in "/" because Retrofit requires it, and the APIService paths are
        // resolved relative to it.
        override fun baseURL(): String = "https://api.dev.parcelbay.example/sdk/v1/"
    },
    /** Sandbox environment for testing and development.  */
    SANDBOX {
        override fun envName(): String = "Sandbox"
        override fun baseURL(): String = "https://api.sandbox.parcelbay.example/sdk/v1/"
    },
    /** Production environment. */
    PRODUCTION {
        override fun envName(): String = "Production"
        override fun baseURL() = "https://api.parcelbay.example/sdk/v1/"
    };

    abstract fun baseURL(): String
    abstract fun envName(): String
}
