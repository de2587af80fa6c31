@file:JvmName("EpisodeViewModelKt")

package top.bravelix.app.iplay.ex.ui.page.episode

import org.slf4j.Logger
import top.bravelix.app.iplay.ex.di.logger

// Initialize logger using DI
internal val log: Logger by logger()
