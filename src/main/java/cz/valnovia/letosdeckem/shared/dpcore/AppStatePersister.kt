/*
 * Stores backend configuration state as two strings in private shared preferences: the app config
 * and a hash-code JSON, each under its own fixed key.
 */
package cz.valnovia.letosdeckem.shared.dpcore

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import cz.valnovia.decko.api.BackendConfig

class AppStatePersister(context: Context) : BackendConfig.AppStatePersister {

    companion object {
        private const val APP_STATE_PREFS_FILE = "app_state_prefs"
        private const val APP_CONFIG = "app_config"
        private const val CODE = "code"
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences(APP_STATE_PREFS_FILE, Context.MODE_PRIVATE)


    override fun load() = prefs.getString(APP_CONFIG, null)

    /**
     * The edit is applied asynchronously, so true comes back before the write reaches disk.
     */
    override fun save(data: String?) = prefs.edit { putString(APP_CONFIG, data) }.let { true }

    /**
     * sourceCode and tag are ignored, so every caller reads and overwrites one shared hash-code
     * value.
     */
    override fun loadHashCodes(sourceCode: String?, tag: Int) = prefs.getString(CODE, null)

    override fun saveHashCodes(sourceCode: String?, tag: Int, json: String?) =
        prefs.edit { putString(CODE, json) }.let { true }

}
