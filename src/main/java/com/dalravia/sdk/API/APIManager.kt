package com.dalravia.sdk.API
