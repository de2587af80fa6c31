/*
 * Immutable state for one site's info view, pairing local site data and a media summary with
 * optional remote server details that default to null.
 */
package top.bravelix.app.iplay.ex.ui.page.account.models

import top.bravelix.app.iplay.model.SiteModel

data class SiteInfoUiState(
  val site: SiteModel,
  val isCurrentSite: Boolean,
  val mediaSummary: SiteMediaSummary,
  val isLoadingRemoteInfo: Boolean = false,
  val serverName: String? = null,
  val serverVersion: String? = null,
  val serverId: String? = null,
  val remoteMediaCount: Int? = null,
  val remoteErrorMessage: String? = null,
)
