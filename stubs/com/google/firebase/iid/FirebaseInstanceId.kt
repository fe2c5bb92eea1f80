// Stand-in for Firebase's FirebaseInstanceId: without Google's servers, a token is made here, one
// per app and sender, and kept in the app's preferences so that it stays the same across starts.
package com.google.firebase.iid

import android.content.Context
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseInstanceId private constructor(private val app: FirebaseApp) {
    private val prefs = app.applicationContext
        .getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)

    /**
     * Answers at once on any thread. Firebase's getToken blocks on the network and throws
     * IOException on the main thread.
     */
    @Synchronized
    fun getToken(authorizedEntity: String, scope: String): String {
        val key = "${app.name}|$authorizedEntity|$scope"
        return prefs.getString(key, null)
            ?: "$authorizedEntity:${UUID.randomUUID()}".also { prefs.edit().putString(key, it).apply() }
    }

    companion object {
        private val instances = HashMap<String, FirebaseInstanceId>()

        @JvmStatic
        @Synchronized
        fun getInstance(app: FirebaseApp): FirebaseInstanceId =
            instances.getOrPut(app.name) { FirebaseInstanceId(app) }
    }
}
