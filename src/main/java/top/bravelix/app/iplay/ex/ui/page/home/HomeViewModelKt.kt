package top.bravelix.app.iplay.ex.ui.page.home

import top.bravelix.app.iplay.ex.di.logger

/**
 * Internal, so HomeViewModel (which calls it Log) can use it.
 */
internal val Log by logger()
