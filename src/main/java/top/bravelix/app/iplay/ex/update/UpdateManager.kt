/*
 * Contract for starting an update check from an activity, with an optional force flag.
 */
package top.bravelix.app.iplay.ex.update

import android.app.Activity

interface UpdateManager {
    fun checkForUpdate(activity: Activity, force: Boolean = false)
}
