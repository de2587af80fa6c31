package top.bravelix.app.iplay.ex.ui.page.media

import top.bravelix.app.iplay.ex.di.logger

/**
 * Private to this file. It is obtained through the logger() property delegate.
 */
private val log by logger()
