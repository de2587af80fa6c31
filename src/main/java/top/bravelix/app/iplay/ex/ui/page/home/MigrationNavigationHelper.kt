package top.bravelix.app.iplay.ex.ui.page.home

/**
 * Helper for navigation to the migrated Home screen.
 */
object MigrationNavigationHelper
