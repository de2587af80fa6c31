package top.bravelix.app.iplay.ex.utils.media

import top.bravelix.app.iplay.ex.di.logger

/**
 * File-private, so each file in this package keeps its own log.
 */
private val log by logger()
