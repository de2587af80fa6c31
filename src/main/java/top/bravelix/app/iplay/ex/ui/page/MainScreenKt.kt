/*
 * Chooses the icon shown for a server type. Most types get a Fluent vector drawn through Icon and
 * tinted with the caller's colour. Emby and Jellyfin instead draw their own logo resource through
 * Image, so the tint does not affect them. A null type, or any type without its own branch, falls
 * back to the storage icon that WebDAV also uses. Every branch passes a null content description,
 * so accessibility services treat the icon as decorative, and each branch applies the caller's
 * modifier unchanged.
 */
@file:JvmName("MainScreenKt")

package top.bravelix.app.iplay.ex.ui.page

import androidx.compose.foundation.Image
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.microsoft.fluent.mobile.icons.R.drawable
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.ex.ui.utils.getVector

/**
 * The tint is applied only in the Icon branches, so callers cannot recolour the Emby or Jellyfin
 * logos.
 */
@Composable
internal fun ServerTypeIcon(
    type: ServerType?,
    tint: Color,
    modifier: Modifier = Modifier
) {
    // The else branch makes this when exhaustive and covers a null type, so some icon is always
    // drawn.
    when (type) {
        ServerType.OneDrive -> {
            Icon(
                imageVector = getVector(drawable.ic_fluent_cloud_24_filled),
                null,
                modifier = modifier,
                tint = tint,
            )
        }

        ServerType.Alist -> {
            Icon(
                imageVector = getVector(drawable.ic_fluent_folder_24_filled),
                null,
                modifier = modifier,
                tint = tint
            )
        }

        // Image keeps the logo's own colours because no colour filter is passed to it.
        ServerType.Emby -> {
            Image(
                painter = painterResource(id = R.drawable.logo_emby),
                contentDescription = null,
                modifier = modifier
            )
        }

        ServerType.Jellyfin -> {
            Image(
                painter = painterResource(id = R.drawable.logo_jellyfin),
                contentDescription = null,
                modifier = modifier
            )
        }

        // This reuses the OneDrive cloud icon, so the two types cannot be told apart by icon
        // alone.
        ServerType.Cloud189 -> {
            Icon(
                imageVector = getVector(drawable.ic_fluent_cloud_24_filled),
                null,
                modifier = modifier,
                tint = tint,
            )
        }

        ServerType.IPTV -> {
            Icon(
                imageVector = getVector(drawable.ic_fluent_tv_24_filled),
                null,
                modifier = modifier,
                tint = tint,
            )
        }

        ServerType.Plex -> {
            Icon(
                imageVector = getVector(drawable.ic_fluent_play_24_filled),
                null,
                modifier = modifier,
                tint = tint
            )
        }

        ServerType.WebDAV -> {
            Icon(
                imageVector = getVector(drawable.ic_fluent_storage_24_filled),
                null,
                modifier = modifier,
                tint = tint
            )
        }

        ServerType.Local -> {
            Icon(
                imageVector = getVector(drawable.ic_fluent_phone_24_filled),
                null,
                modifier = modifier,
                tint = tint
            )
        }

        ServerType.iPlay -> {
            Icon(
                imageVector = getVector(drawable.ic_fluent_desktop_24_filled),
                null,
                modifier = modifier,
                tint = tint
            )
        }

        else -> {
            // This is the same storage vector as WebDAV, so an unknown type looks like a WebDAV
            // server.
            Icon(
                imageVector = getVector(drawable.ic_fluent_storage_24_filled),
                null,
                modifier = modifier,
                tint = tint
            )
        }
    }
}
