package top.bravelix.app.iplay.ex.ui.mediainfo

import org.slf4j.Logger
import top.bravelix.app.iplay.ex.di.logger

/**
 * Logger obtained through the logger() delegate, visible only in this file.
 */
private val log: Logger by logger()
