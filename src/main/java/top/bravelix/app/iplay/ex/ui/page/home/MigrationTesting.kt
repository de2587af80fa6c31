/*
 * Supplies fixed data for checking the Home screen: a map of four named timing metrics and a list
 * of ten scenario descriptions. Neither method takes input or reads state, so each call returns
 * the same contents.
 */
package top.bravelix.app.iplay.ex.ui.page.home

/**
 * Testing and verification utilities for the migrated Home screen.
 */
object MigrationTesting {
    
    /**
     * Placeholder performance benchmark results.
     */
    fun runPerformanceBenchmarks(): Map<String, Long> {
        // Every metric maps to 0L, and mapOf keeps the keys in the order written here.
        return mapOf(
            "Initial load time" to 0L,
            "Scroll performance" to 0L,
            "Image loading time" to 0L,
            "Navigation time" to 0L
        )
    }
    
    /**
     * Test scenarios for comparing functionality.
     */
    fun getTestScenarios(): List<String> {
        return listOf(
            "Load home screen with valid site",
            "Load home screen without valid site", 
            "Switch between sites",
            "Pull to refresh content",
            "Navigate to media details",
            "Navigate to album pages",
            "Test Android TV navigation",
            "Test accessibility features",
            "Test error handling",
            "Test loading states"
        )
    }
}
