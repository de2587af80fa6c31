package top.bravelix.app.iplay.ex.ui.page.home

import top.bravelix.app.iplay.ex.di.logger

/**
 * File-private, so only top-level code in this file can use it.
 */
private val log by logger()
