/*
 * Loads a source's descriptor and script by key for login, delegating to loadDescriptorAndScript.
 */
package top.bravelix.app.iplay.api.pagesource

import android.content.Context

internal suspend fun PageSourceApiRepository.Companion.loginLoaded(
    context: Context,
    sourceKey: String,
): PageSourceApiRepository.LoadedSource = loadDescriptorAndScript(context, sourceKey)
