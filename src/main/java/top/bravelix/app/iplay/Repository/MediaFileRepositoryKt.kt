@file:JvmName("MediaFileRepositoryKt")

package top.bravelix.app.iplay.Repository

import top.bravelix.app.iplay.ex.di.logger

/**
 * File-private logger for the top-level code in this file.
 */
private val log by logger()
