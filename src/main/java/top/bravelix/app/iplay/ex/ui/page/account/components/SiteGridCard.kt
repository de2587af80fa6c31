/*
 * Draws one site as a grid card whose background tint, icon, name and blurred-or-plain URL all
 * come from the `SiteModel` and the `online` flag. `SiteGridCard` looks up a per-type accent
 * colour through `getServerTypeColor`, then uses it both for the icon's circular backdrop and as
 * the tint handed to `ServerTypeIcon`. A single remembered `expanded` flag is shared by the long
 * press, the options button and the dropdown. Every menu item clears that flag before calling its
 * callback. The delete entry exists only when a delete handler is supplied.
 */
package top.bravelix.app.iplay.ex.ui.page.account.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.microsoft.fluent.mobile.icons.R as FluentR

import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.ex.ui.utils.getVector
import top.bravelix.app.iplay.model.SiteModel

/**
 * Picks the site's icon in priority order: a non-blank avatar URL first, then the bundled Emby or
 * Jellyfin logos, then a vector per server type. Only the vector branch applies `tint`, and only
 * the avatar is clipped to a circle.
 */
@Composable
private fun ServerTypeIcon(
    type: ServerType?,
    avatar: String?,
    tint: Color,
    modifier: Modifier = Modifier
) {
    when {
        // A blank avatar such as "  " counts as absent, so the card falls through to the
        // server-type icons instead of loading an empty URL.
        !avatar.isNullOrBlank() -> {
            AsyncImage(
                model = avatar,
                contentDescription = null,
                modifier = modifier.clip(CircleShape),
                contentScale = ContentScale.Fit
            )
        }
        // The Emby and Jellyfin logos are drawn as they are, so the accent colour computed for
        // these types only reaches the backdrop behind them.
        type == ServerType.Emby -> {
            Image(
                painter = painterResource(R.drawable.logo_emby),
                contentDescription = null,
                modifier = modifier
            )
        }
        type == ServerType.Jellyfin -> {
            Image(
                painter = painterResource(R.drawable.logo_jellyfin),
                contentDescription = null,
                modifier = modifier
            )
        }
        else -> {
            // A null `type` lands in the `else` branch and gets the storage icon, the same one
            // WebDAV uses. OneDrive and Cloud189 share the cloud icon, so those types differ only
            // by colour.
            val icon = when(type) {
                ServerType.Plex -> getVector(FluentR.drawable.ic_fluent_play_24_filled)
                ServerType.OneDrive -> getVector(FluentR.drawable.ic_fluent_cloud_24_filled)
                ServerType.WebDAV -> getVector(FluentR.drawable.ic_fluent_storage_24_filled)
                ServerType.Alist -> getVector(FluentR.drawable.ic_fluent_folder_24_filled)
                ServerType.IPTV -> getVector(FluentR.drawable.ic_fluent_tv_24_filled)
                ServerType.iPlay -> getVector(FluentR.drawable.ic_fluent_desktop_24_filled)
                ServerType.Cloud189 -> getVector(FluentR.drawable.ic_fluent_cloud_24_filled)
                ServerType.Local -> getVector(FluentR.drawable.ic_fluent_phone_24_filled)
                else -> getVector(FluentR.drawable.ic_fluent_storage_24_filled)
            }
            // The tint recolours the whole vector, which is why the fallback icons take on the
            // per-type accent colour.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = modifier,
                tint = tint
            )
        }
    }
}

// Grid card for a single site
@Composable
fun SiteGridCard(
    site: SiteModel,
    pinned: Boolean,
    online: Boolean,
    onClick: () -> Unit,
    onInfo: () -> Unit,
    onEdit: () -> Unit,
    onDelete: (() -> Unit)?,
    modifier: Modifier = Modifier
) {
    // This is remembered per card, so each card's menu opens independently. Setting it from the
    // long press or the button shows the same `DropdownMenu` below.
    val expanded = remember { mutableStateOf(false) }
    val haptic = LocalHapticFeedback.current
    // This is recomputed on each recomposition from `site.serverType`. A null type yields the
    // default colour instead of failing.
    val serverTypeColor = getServerTypeColor(site.serverType)
    
    // The card's own container is transparent so the gradient `Box` inside supplies the visible
    // background. The clip matches the card shape so the click ripple stays inside the rounded
    // corners.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .combinedClickable(
                onLongClick = {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    expanded.value = true
                },
                onClick = onClick
            ),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent
        )
    ) {
        // The online state is shown mainly through this gradient: blue-to-cyan when online,
        // red-to-magenta when offline.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.verticalGradient(
                        colors = if (online) {
                            // Online gradient: both stops are translucent (0.15 then 0.1 alpha),
                            // so the surface behind still shows through.
                            listOf(
                                Color.Blue.copy(alpha = 0.15f),
                                Color.Cyan.copy(alpha = 0.1f)
                            )
                        } else {
                            // Offline gradient uses the same alpha stops as the online one, so
                            // only the hue signals the state.
                            listOf(
                                Color.Red.copy(alpha = 0.15f),
                                Color.Magenta.copy(alpha = 0.1f)
                            )
                        }
                    )
                )
        ) {
            // `Column` centres the icon, name and URL horizontally. The options `Box` further down
            // is a sibling inside the outer `Box`, so it overlays the column's top-right corner.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
            // 服务器图标区域
            Box(
                contentAlignment = Alignment.Center
            ) {
                // 图标背景
                Box(
                    modifier = Modifier
                        .size(60.dp)
                        .background(
                            brush = Brush.radialGradient(
                                colors = listOf(
                                    serverTypeColor.copy(alpha = 0.2f),
                                    serverTypeColor.copy(alpha = 0.1f),
                                    Color.Transparent
                                )
                            ),
                            shape = CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // A 40dp icon sits inside a 60dp radial backdrop, leaving a 10dp ring of the
                    // fading accent colour on each side.
                    ServerTypeIcon(
                        type = site.serverType,
                        avatar = site.avatar,
                        tint = serverTypeColor,
                        modifier = Modifier.size(40.dp)
                    )
                }
                
                // 在线状态指示器
                if (online) {
                    // This green dot is aligned to the top-end of the icon area, not of the card.
                    // Offline sites show no dot at all.
                    Box(
                        modifier = Modifier
                            .size(12.dp)
                            .background(
                                brush = Brush.radialGradient(
                                    colors = listOf(
                                        Color.Green,
                                        Color.Green.copy(alpha = 0.8f)
                                    )
                                ),
                                shape = CircleShape
                            )
                            .align(Alignment.TopEnd)
                    )
                }
            }
            
            // The name below falls back in order: a non-blank remark, then the endpoint base URL,
            // then "Unknown Site". A remark of " " therefore shows the base URL, and a null
            // endpoint with no remark shows "Unknown Site".
            Spacer(modifier = Modifier.height(12.dp))
            
            // 站点名称
            Text(
                text = site.remark?.takeIf { it.isNotBlank() }
                    ?: site.endpoint?.baseUrl 
                    ?: "Unknown Site",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            
            // The URL line below shows "No URL" when the endpoint or its base URL is null. It is
            // blurred by 10dp unless `site.showSensitive` is true, so the name can show the same
            // URL unblurred when no remark is set.
            Spacer(modifier = Modifier.height(4.dp))
            
            // URL，未开启敏感信息显示时模糊处理
            Text(
                text = site.endpoint?.baseUrl ?: "No URL",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = if (site.showSensitive) Modifier else Modifier.then(Modifier.blur(10.dp))
            )
        }
        
        // 右上角选项按钮
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(4.dp)
        ) {
            // The button opens the same menu as a long press on the card, but without haptic
            // feedback.
            IconButton(
                onClick = { expanded.value = true },
                modifier = Modifier.size(32.dp)
            ) {
                Icon(
                    Icons.Default.MoreVert,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(18.dp)
                )
            }
            
            // The menu is anchored to this top-end `Box`, so it drops down from the options
            // button. Tapping outside it resets `expanded` through `onDismissRequest`.
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
            ) {
                // Each item closes the menu first, so the menu is already dismissed when the
                // callback runs, even if that callback navigates away or opens a dialog.
                DropdownMenuItem(
                    text = {
                        Text("Info", style = MaterialTheme.typography.bodyMedium)
                    },
                    onClick = {
                        expanded.value = false
                        onInfo()
                    }
                )
                
                // The item labelled "Inspect" calls `onEdit`.
                DropdownMenuItem(
                    text = {
                        Text("Inspect", style = MaterialTheme.typography.bodyMedium)
                    },
                    onClick = {
                        expanded.value = false
                        onEdit()
                    }
                )
                
                // When `onDelete` is null, the menu has only two entries. Otherwise the handler is
                // captured once and invoked after closing the menu.
                onDelete?.let { handler ->
                    DropdownMenuItem(
                        text = {
                            Text(
                                "Delete",
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.error
                            )
                        },
                        onClick = {
                            expanded.value = false
                            handler()
                        }
                    )
                }
            }
        }
        }
    }
}

// Helper function to get color based on server type
private fun getServerTypeColor(serverType: ServerType?): Color {
    // Each branch returns an opaque ARGB colour. Types without a branch here, such as IPTV and
    // iPlay, and a null type all fall to the `else` colour.
    return when(serverType) {
        ServerType.Plex -> Color(0xFFE5A00D)
        ServerType.OneDrive -> Color(0xFF0078D4)
        ServerType.WebDAV -> Color(0xFF00BCD4)
        ServerType.Alist -> Color(0xFF1976D2)
        ServerType.Cloud189 -> Color(0xFFE91E63)
        ServerType.Local -> Color(0xFF4CAF50)
        ServerType.Emby -> Color(0xFF52B54B)
        ServerType.Jellyfin -> Color(0xFF00A4DC)
        else -> Color(0xFF6200EE)
    }
}
