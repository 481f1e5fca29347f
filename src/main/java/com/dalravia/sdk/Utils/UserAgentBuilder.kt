/*
 * Builds a user-agent style header from four space-separated parts: the app label and version, a
 * fixed SDK string, the device brand and model, and the Android release. Only appName needs a
 * Context, and it turns every failure into an empty string.
 */
package com.dalravia.sdk.Utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

class UserAgentBuilder {

    companion object {
        fun sdk() : String {
            return "SDK/1.0.20"
        }

        fun appName(context: Context?) : String {
            var appName = ""
            // A null context or application context gives an empty name, so the header then begins
            // with a space.
            if (context == null || context.applicationContext == null) return appName

            try {
                val pm: PackageManager = context.applicationContext.packageManager
                // API 33 and above use the flag-object overloads, and older releases use the
                // int-flag ones.
                val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    pm.getPackageInfo(
                        context.applicationContext.packageName,
                        PackageManager.PackageInfoFlags.of(0)
                    )
                } else {
                    pm.getPackageInfo(context.applicationContext.packageName, 0)
                }

                val applicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    pm.getApplicationInfo(
                        context.applicationContext.packageName,
                        PackageManager.ApplicationInfoFlags.of(0)
                    )
                } else {
                    pm.getApplicationInfo(context.applicationContext.packageName, PackageManager.GET_META_DATA)
                }

                // For example, label Notes with versionName 3.0 gives Notes/3.0.
                appName = pm.getApplicationLabel(applicationInfo).toString() + "/" + packageInfo.versionName
            } catch (ex: java.lang.Exception) {
                appName = ""
            }

            return appName
        }

        fun deviceInfo() : String {
            return Build.BRAND + "/" + Build.MODEL
        }

        fun deviceOS() : String {
            return "Android/" + Build.VERSION.RELEASE
        }

        fun header(context: Context?) : String {
            // For example: Notes/3.0 SDK/1.0.20 Brand/Model Android/14.
            return appName(context) + " " + sdk() + " " + deviceInfo() + " " + deviceOS()
        }
    }
}
