/*
 * Declares the package-internal logger used by WebTitleExtractor's log calls.
 */
@file:JvmName("WebTitleExtractorKt")

package top.bravelix.app.iplay.ex.utils.web

import top.bravelix.app.iplay.ex.di.logger

internal val log by logger()
