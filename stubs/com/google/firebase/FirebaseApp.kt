// Stand-in for Firebase's FirebaseApp and FirebaseOptions (a client of Google's push servers,
// which cannot be had here): a real registry of named apps in this process, with their options.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(
    val applicationContext: Context,
    val name: String,
    val options: FirebaseOptions
) {
    companion object {
        const val DEFAULT_APP_NAME = "[DEFAULT]"
        private val apps = HashMap<String, FirebaseApp>()

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseApp = apps[DEFAULT_APP_NAME]
            ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process")

        @JvmStatic
        fun initializeApp(context: Context, options: FirebaseOptions): FirebaseApp =
            initializeApp(context, options, DEFAULT_APP_NAME)

        @JvmStatic
        @Synchronized
        fun initializeApp(context: Context, options: FirebaseOptions, name: String): FirebaseApp {
            check(name !in apps) { "FirebaseApp name $name already exists!" }
            return FirebaseApp(context.applicationContext ?: context, name, options).also { apps[name] = it }
        }
    }
}

class FirebaseOptions private constructor(
    val apiKey: String,
    val applicationId: String,
    val gcmSenderId: String?,
    val projectId: String?
) {
    class Builder {
        private var apiKey: String? = null
        private var applicationId: String? = null
        private var gcmSenderId: String? = null
        private var projectId: String? = null

        fun setApiKey(value: String) = apply { apiKey = value }
        fun setApplicationId(value: String) = apply { applicationId = value }
        fun setGcmSenderId(value: String?) = apply { gcmSenderId = value }
        fun setProjectId(value: String?) = apply { projectId = value }
        /**
         * Only null is rejected here, so an empty or blank application ID passes. Firebase's
         * FirebaseOptions also rejects one that is empty or whitespace.
         */
        fun build() = FirebaseOptions(
            checkNotNull(apiKey) { "ApiKey must be set." },
            checkNotNull(applicationId) { "ApplicationId must be set." },
            gcmSenderId,
            projectId
        )
    }
}
