/*
 * Keeps a random device identifier in a private preferences file. The first read of deviceUUID
 * creates and saves one, and later reads return that same string.
 */
package com.syrato.ppssdk.utils

import android.content.Context
import java.util.UUID

class DeviceUtils(val context: Context) {

    private val sharedPreferences = context.getSharedPreferences(".device", Context.MODE_PRIVATE)

    companion object {
        private const val UUID_KEY = "device-uuid"
    }

    val deviceUUID: String
        get(){
            val oldUUID = sharedPreferences.getString(UUID_KEY,null)
            // A blank stored value is treated like a missing one and gets replaced.
            return if(oldUUID.isNullOrBlank()){
                val newUUID = UUID.randomUUID().toString()
                storeDeviceUUID(newUUID)
                newUUID
            }else{
                oldUUID
            }
        }
    private fun storeDeviceUUID(uuid:String) {
        sharedPreferences.edit().apply {
            putString(UUID_KEY,uuid)
            // apply writes asynchronously, but the in-memory preferences update at once, so an
            // immediate second read already sees the new id.
            apply()
        }
    }
}
