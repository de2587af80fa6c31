package top.bravelix.app.iplay.ex.ui.page.musicplayer

import org.slf4j.Logger

import top.bravelix.app.iplay.ex.di.logger

/**
 * Private to this file, so only code in this file logs through it.
 */
private val log: Logger by logger()
