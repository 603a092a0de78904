package cz.valnovia.letosdeckem.shared.networking

import android.content.Context
import androidx.core.content.edit
import java.util.UUID

/**
 * The identity of this installation: a random UUID, made once and kept in the preferences.
 */
class DeviceUuidFactory(context: Context) {

    val deviceUuid: UUID

    init {
        val prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        deviceUuid = prefs.getString(DEVICE_ID, null)?.let(UUID::fromString)
            ?: UUID.randomUUID().also { uuid -> prefs.edit { putString(DEVICE_ID, uuid.toString()) } }
    }

    companion object {
        private const val PREFS_FILE = "device_id.xml"
        private const val DEVICE_ID = "device_id"
    }
}
