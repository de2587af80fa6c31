/*
 * Holds a file-private logger supplied through the logger() property delegate.
 */
package top.bravelix.app.iplay.ex.utils.storage

import top.bravelix.app.iplay.ex.di.logger

private val log by logger()
