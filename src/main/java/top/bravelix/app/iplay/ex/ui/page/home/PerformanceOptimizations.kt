package top.bravelix.app.iplay.ex.ui.page.home

/**
 * Compose Performance Optimizations
 */
object PerformanceOptimizations
