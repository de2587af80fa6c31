package top.bravelix.app.iplay.ex.ui.page.folderlist

import org.slf4j.Logger

import top.bravelix.app.iplay.ex.di.logger

/**
 * File-private logger, obtained through the logger() delegate.
 */
private val log: Logger by logger()
