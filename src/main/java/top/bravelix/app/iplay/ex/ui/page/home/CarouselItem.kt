package top.bravelix.app.iplay.ex.ui.page.home

import top.bravelix.app.iplay.model.MediaModel

// 数据类
data class CarouselItem(
    val media: MediaModel,
    val backgroundUrl: String?,
    val title: String,
    val subtitle: String,
    val description: String
)
