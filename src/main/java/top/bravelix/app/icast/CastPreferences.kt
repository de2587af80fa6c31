package top.bravelix.app.icast

import android.content.Context
import top.bravelix.app.iplay.common.type.PlayerKernelType
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.preferences.preference.PreferenceStore
import java.net.ServerSocket
import java.util.UUID

/**
 * The renderer's settings, in the app's one settings file: the player kernel is the player
 * settings' own, so a choice on the dashboard is the app's choice too.
 */
object CastPreferences {
    fun playerKernel(context: Context): String = players(context).playerKernel.get().name

    fun setPlayerKernel(context: Context, kernel: String) {
        // Only the kernels the player knows are kept.
        PlayerKernelType.entries.firstOrNull { it.name == kernel }?.let { players(context).playerKernel.set(it) }
    }

    /** The device's UDN, made once so control points keep recognising this renderer. */
    fun rendererUuid(context: Context): String {
        val uuid = PreferenceStore(context).getString("icast_renderer_uuid", "")
        return uuid.get().ifBlank { UUID.randomUUID().toString().also(uuid::set) }
    }

    /** The HTTP port: a free one picked at the first start, then kept, as it is in the announced location. */
    fun rendererPort(context: Context): Int {
        val port = PreferenceStore(context).getInt("icast_renderer_port", 0)
        return port.get().takeIf { it > 0 } ?: ServerSocket(0).use { it.localPort }.also(port::set)
    }

    private fun players(context: Context) = PlayerPreferences(PreferenceStore(context))
}
