package top.bravelix.app.iplay.ex.ui.page.filesystem

import top.bravelix.app.iplay.ex.di.logger

/**
 * Private at file level, so only code in this file can use it.
 */
private val log by logger()
