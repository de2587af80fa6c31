/*
 * Lets Room store a NetworkProtocol as its enum constant name and turn that name back into the
 * constant.
 */
package top.bravelix.app.iplay.ex.database.converters

import androidx.room.TypeConverter
import top.bravelix.app.iplay.ex.domain.network.NetworkProtocol

class NetworkProtocolConverter {
    @TypeConverter
    fun fromNetworkProtocol(protocol: NetworkProtocol): String {
        return protocol.name
    }

    @TypeConverter
    fun toNetworkProtocol(value: String): NetworkProtocol {
        // valueOf throws IllegalArgumentException for stored text that matches no constant name
        // exactly.
        return NetworkProtocol.valueOf(value)
    }
}
