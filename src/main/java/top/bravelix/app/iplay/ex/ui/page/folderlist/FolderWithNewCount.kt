package top.bravelix.app.iplay.ex.ui.page.folderlist

import top.bravelix.app.iplay.ex.domain.media.model.VideoFolder

/**
 * 文件夹信息，包含新增视频数量
 */
data class FolderWithNewCount(
    val folder: VideoFolder,
    val newVideoCount: Int = 0
)
