package top.bravelix.app.iplay.ex.ui.page.videolist

import top.bravelix.app.iplay.ex.di.logger

/**
 * File-private logger, set up through property delegation and not visible elsewhere.
 */
private val log by logger()
