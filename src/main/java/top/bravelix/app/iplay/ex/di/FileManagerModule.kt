package top.bravelix.app.iplay.ex.di

import org.koin.dsl.module

/**
 * App.kt loads this module, but no injection site asks for a file-manager binding: the local media
 * code calls the MediaFileRepository object and the ex.utils helpers directly.
 */
val fileManagerModule = module { }
