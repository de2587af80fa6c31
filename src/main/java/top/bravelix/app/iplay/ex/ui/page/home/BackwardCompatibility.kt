/*
 * A stateless object whose adaptLegacyData hands its input back unchanged.
 */
package top.bravelix.app.iplay.ex.ui.page.home

// Backward compatibility support
object BackwardCompatibility {
    fun adaptLegacyData(legacyData: Any): Any {
        return legacyData
    }

    fun migrateUserPreferences() {
    }
}
