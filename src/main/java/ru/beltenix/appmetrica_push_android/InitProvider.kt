/*
 * Starts Metrix when the app process starts, because the system creates content providers before
 * Application.onCreate runs. This provider serves no data: query, getType and insert return null,
 * while delete and update report zero rows. Its onCreate hands a context to MetrixInitializer only
 * when MetrixInitializer.isEnabled() is true.
 */
package ru.beltenix.appmetrica_push_android

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import initializer.MetrixInitializer

class InitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        if (MetrixInitializer.isEnabled()) {
            // Prefers the application context and falls back to the provider's own context when
            // applicationContext is null.
            MetrixInitializer.initialize(context?.applicationContext ?: context)
        }
        return false
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun attachInfo(context: Context?, info: ProviderInfo?) {
        super.attachInfo(context, info)
    }
}
