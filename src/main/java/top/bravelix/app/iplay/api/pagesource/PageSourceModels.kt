/*
 * Declares the shared package-level Logger through the logger() delegate.
 */
package top.bravelix.app.iplay.api.pagesource

import org.slf4j.Logger

import top.bravelix.app.iplay.ex.di.logger

val log: Logger by logger()
