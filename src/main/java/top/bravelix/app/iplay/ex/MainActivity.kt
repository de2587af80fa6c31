package top.bravelix.app.iplay.ex

import org.slf4j.Logger
import top.bravelix.app.iplay.ex.di.logger

/**
 * Top-level and private, so one logger serves this whole file.
 */
private val log: Logger by logger()
