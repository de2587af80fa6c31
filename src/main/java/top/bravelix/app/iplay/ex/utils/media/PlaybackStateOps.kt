/*
 * Only declares a logger that is private to this file.
 */
package top.bravelix.app.iplay.ex.utils.media

import top.bravelix.app.iplay.ex.di.logger

/**
 * Being file-private, it does not clash with the top-level log that MediaUtils.kt declares in the
 * same package.
 */
private val log by logger()
