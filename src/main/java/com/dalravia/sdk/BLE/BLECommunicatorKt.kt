package com.dalravia.sdk.BLE
