/*
 * Holds the package-internal logger StarViewModel uses for load failures.
 */
@file:JvmName("StarViewModelKt")

package top.bravelix.app.iplay.ex.ui.page.star

import org.slf4j.Logger

import top.bravelix.app.iplay.ex.di.logger

internal val log: Logger by logger()
