/*
 * Loads a source's descriptor and script by key for site creation, delegating to
 * loadDescriptorAndScript.
 */
package top.bravelix.app.iplay.api.pagesource

import android.content.Context

internal suspend fun PageSourceApiRepository.Companion.createSiteLoaded(
    context: Context,
    sourceKey: String,
): PageSourceApiRepository.LoadedSource = loadDescriptorAndScript(context, sourceKey)
