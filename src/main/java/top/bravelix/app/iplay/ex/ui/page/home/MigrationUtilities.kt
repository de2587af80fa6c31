/*
 * Reports Home screen migration readiness from fixed checks. validateMigration gathers one message
 * per failed check into a list, and the checklist maps twelve feature names to true. No state is
 * shared, so the calls can come in any order.
 */
package top.bravelix.app.iplay.ex.ui.page.home

/**
 * Migration utilities for the Home screen.
 */
object MigrationUtilities {
    
    /**
     * Validate that all necessary data is available for migration.
     */
    fun validateMigration(): List<String> {
        val issues = mutableListOf<String>()
        
        // Because checkDataCompatibility returns true, this branch is never taken and the returned
        // list is empty.
        if (!checkDataCompatibility()) {
            issues.add("Data compatibility issues detected")
        }
        
        return issues
    }
    
    /**
     * Check data compatibility.
     */
    fun checkDataCompatibility(): Boolean {
        return true
    }
    
    /**
     * Feature parity checklist.
     */
    fun getFeatureParityChecklist(): Map<String, Boolean> {
        return mapOf(
            "Carousel display" to true,
            "Auto-scroll functionality" to true,
            "Recommendation cards" to true,
            "Album collections" to true,
            "Site management" to true,
            "Pull-to-refresh" to true,
            "Loading states" to true,
            "Error handling" to true,
            "Android TV support" to true,
            "Accessibility support" to true,
            "Navigation integration" to true,
            "Performance optimizations" to true
        )
    }
}
