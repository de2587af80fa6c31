package top.bravelix.app.iplay.ex.ui.page.fab

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * 媒体操作项数据类
 *
 * @property icon 图标
 * @property label 标签文本
 * @property enabled 是否启用
 * @property onClick 点击回调
 */
data class MediaActionItem(
    val icon: ImageVector,
    val label: String,
    val enabled: Boolean = true,
    val onClick: () -> Unit
)
