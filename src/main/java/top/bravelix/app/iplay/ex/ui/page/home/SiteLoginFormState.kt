/*
 * Holds a site login form's field values as an immutable snapshot and checks whether the fields
 * that the chosen server type needs are filled in, where blank means empty or whitespace only.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import top.bravelix.app.iplay.common.type.ServerType

data class SiteLoginFormState(
    val serverType: ServerType = ServerType.Emby,
    val serverUrl: String = "",
    val username: String = "",
    val password: String = "",
    val remark: String = "",
    val allowSync: Boolean = false,
    val showSensitive: Boolean = false,
    val isValid: Boolean = false
) {
    /**
     * The result comes only from serverType and the text fields; the stored isValid flag is not
     * read here, and any server type not listed below is never valid.
     */
    fun isValidForServerType(): Boolean {
        return when (serverType) {
            ServerType.Emby, ServerType.Jellyfin, ServerType.iPlay -> {
                serverUrl.isNotBlank() && username.isNotBlank() && password.isNotBlank()
            }
            // PageSource needs just a URL, with no credentials.
            ServerType.PageSource -> {
                serverUrl.isNotBlank()
            }
            ServerType.WebDAV, ServerType.Alist -> {
                serverUrl.isNotBlank() && username.isNotBlank() && password.isNotBlank()
            }
            // Cloud189 needs credentials but no URL.
            ServerType.Cloud189 -> {
                username.isNotBlank() && password.isNotBlank()
            }
            // OneDrive and Local need only a non-blank remark.
            ServerType.OneDrive, ServerType.Local -> {
                remark.isNotBlank()
            }
            else -> false
        }
    }
}
