/*
 * Keeps SessionTokenCache entries in memory, keyed by their uppercased id, and mirrors the whole
 * map as one Gson JSON string in the default shared preferences under cacheKey. The constructor
 * loads the stored JSON and then drops expired entries. Every save, delete or expired lookup
 * rewrites the full JSON, so the stored copy follows the in-memory map.
 */
package com.dalravia.sdk.Cache

import android.content.Context
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date
import java.util.HashMap

class CacheManager<T:HarborCacheable>(context: Context, cacheKey:String) {
    private var cache: MutableMap<String, SessionTokenCache> = HashMap<String, SessionTokenCache>()
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val cacheKey = cacheKey

    init {
        loadCacheFromPreferences()
    }

    private fun loadCacheFromPreferences() {
        val gson = Gson()
        val json = preferences.getString(cacheKey, null)
        if (json != null) {
            val type = object : TypeToken<HashMap<String, SessionTokenCache>>() {}.type
            val cachedObjects: HashMap<String, SessionTokenCache>? = gson.fromJson(json, type)
            // Gson can return null, for example for stored JSON "null", so the cache falls back to
            // an empty map.
            cache = cachedObjects ?: HashMap()
            removeExpiredObjects()
        }
    }

    private fun saveCacheToPreferences() {
        val gson = Gson()
        val json = gson.toJson(cache)
        val preferencesEditor = preferences.edit()
        preferencesEditor.putString(cacheKey, json)
        // apply() writes to disk asynchronously, but the in-memory map is already current for
        // later reads.
        preferencesEditor.apply()
    }

    private fun removeExpiredObjects() {
        val now = Date()
        // An entry whose expiration equals now is kept; only entries with a strictly earlier
        // expiration are dropped.
        val validObjects = cache.filter { it.value.expiration >= now }
        cache = validObjects.toMutableMap()
        saveCacheToPreferences()
    }

    fun saveInCache(element: SessionTokenCache) {
        // The id is uppercased here and in lookup and delete, so "ab12" and "AB12" refer to the
        // same entry.
        val objectId = element.id.uppercase()
        cache[objectId] = element
        saveCacheToPreferences()
    }

    fun getObjectFromCache(id: String):SessionTokenCache? {
        val objectId = id.uppercase()
        val item = cache[objectId]
        return if (item == null) {
            null
        } else if (item.expiration < Date()) {
            // The expired entry is removed and the change persisted before null is returned, so
            // the stale token is not loaded again.
            deleteObjectFromCache(id)
            null
        } else {
            item
        }
    }

    fun deleteObjectFromCache(id: String) {
        val objectId = id.uppercase()
        cache.remove(objectId)
        saveCacheToPreferences()
    }
}
