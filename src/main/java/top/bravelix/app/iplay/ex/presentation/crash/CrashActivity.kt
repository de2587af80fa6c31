package top.bravelix.app.iplay.ex.presentation.crash

import org.slf4j.Logger
import top.bravelix.app.iplay.ex.di.logger

/**
 * Delegated property: each read goes through the delegate that logger() returns.
 */
private val log: Logger by logger()
