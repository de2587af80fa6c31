/*
 * Shows a modal bottom sheet where the user changes an existing site's server type, display name,
 * server address and credentials, and hands back a rebuilt SiteModel. SiteEditSheet holds all form
 * values as local Compose state, seeded from the incoming site. It passes them down to the
 * stateless ServerTypeSelector and SiteEditForm together with change callbacks. Three private
 * ServerType extensions decide which fields are shown, which ones gate the submit button, and
 * which ones are written back on save. On save the sheet copies the site through its with*
 * builders, splits the address into protocol, host, port and path, and then either reports the
 * updated model and closes or shows an error card.
 */
package top.bravelix.app.iplay.ex.ui.page.account.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import java.net.URL
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.util.DeviceUtil

/**
 * The sheet only passes the rebuilt model to onSiteUpdated and never stores it itself, so the
 * caller decides what happens to it. isTV defaults to DeviceUtil.isTV and only changes padding,
 * spacing and the heights of buttons and chips.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SiteEditSheet(
    site: SiteModel,
    onDismiss: () -> Unit,
    onSiteUpdated: (SiteModel) -> Unit,
    modifier: Modifier = Modifier,
    isTV: Boolean = DeviceUtil.isTV
) {
    val context = LocalContext.current
    
    // These values are remembered without keys, so they are read from site only on first
    // composition; passing a different site while the sheet stays open does not reset the fields.
    // A null remark, endpoint or user shows as an empty field, and a missing server type falls
    // back to Emby.
    var remark by remember { mutableStateOf(site.remark ?: "") }
    var baseUrl by remember { mutableStateOf(site.endpoint?.baseUrl ?: "") }
    var username by remember { mutableStateOf(site.user?.username ?: "") }
    // The password always starts empty and is never filled from the stored user; on save, a blank
    // password means the stored one is left as it is.
    var password by remember { mutableStateOf("") }
    var serverType by remember { mutableStateOf(site.serverType ?: ServerType.Emby) }
    // While loading is true the submit button is disabled and its label is replaced by a spinner;
    // error holds the text of the last failed save and drives the error card below.
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    
    // Recomputed only when one of the four keyed values changes. A remark is always required,
    // while the address and username count only for types that show those fields: a Local site
    // needs just a name, and an Emby site needs a name, an address and a username. The password is
    // not part of this check.
    val canSubmit = remember(remark, baseUrl, username, serverType) {
        remark.isNotBlank() && 
            (!serverType.requiresServerUrl() || baseUrl.isNotBlank()) &&
            (!serverType.requiresUsername() || username.isNotBlank())
    }
    
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        dragHandle = { BottomSheetDefaults.DragHandle() }
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(if (isTV) 24.dp else 16.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // Title
            Text(
                text = stringResource(R.string.account_edit_site),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 24.dp)
            )
            
            // Server Type Selection
            ServerTypeSelector(
                type = serverType,
                onSelected = { serverType = it },
                isTV = isTV,
                modifier = Modifier
                    .padding(bottom = if (isTV) 24.dp else 16.dp)
            )
            
            // Form Fields
            SiteEditForm(
                remark = remark,
                baseUrl = baseUrl,
                username = username,
                password = password,
                type = serverType,
                onRemarkChange = { remark = it },
                onBaseUrlChange = { baseUrl = it },
                onUsernameChange = { username = it },
                onPasswordChange = { password = it },
                isTV = isTV,
                modifier = Modifier.padding(bottom = if (isTV) 32.dp else 24.dp)
            )
            
            // Error message
            error?.let {
                // Shown only while error is non-null; error is cleared at the start of every save
                // attempt and set again only by the catch block.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.errorContainer
                    )
                ) {
                    Text(
                        text = it,
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            
            // Action Buttons
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(if (isTV) 16.dp else 12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel calls onDismiss directly, so edits are dropped and onSiteUpdated is not
                // called.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .weight(1f)
                        .then(if (isTV) Modifier.height(56.dp) else Modifier)
                ) {
                    Text(stringResource(R.string.player_dialog_cancel))
                }
                
                Button(
                    onClick = {
                        loading = true
                        error = null
                        
                        try {
                            // The server type is applied on every save, even when unchanged;
                            // endpoint and user edits are layered on top of this copy afterwards.
                            var modelUpdate = site.withServerType(serverType)
                            
                            // Endpoint edits happen only when the site already has an endpoint;
                            // with a null endpoint the typed remark and address are not applied
                            // anywhere.
                            val updatedEndpoint = site.endpoint?.let { ep ->
                                var endpoint = ep
                                // The remark is stored on the endpoint, and only a non-blank value
                                // that differs from the site's current remark makes a new copy.
                                if (remark.isNotBlank() && remark != site.remark) {
                                    endpoint = endpoint.withRemark(remark)
                                }
                                // Parsing is skipped when the text equals the stored baseUrl, so
                                // an untouched address is not split again. For types that hide the
                                // address field, any leftover value is ignored.
                                if (serverType.requiresServerUrl() && baseUrl.isNotBlank() && baseUrl != ep.baseUrl) {
                                    try {
                                        // java.net.URL throws MalformedURLException when the text
                                        // has no scheme or an unknown one; that exception ends in
                                        // the outer catch and the error card.
                                        val url = URL(baseUrl)
                                        // The parsed pieces replace protocol, host, port and path
                                        // one after another; an address that ends right after the
                                        // host has an empty path, which is stored as "/".
                                        endpoint = endpoint.withProtocol(url.protocol)
                                            .withHost(url.host)
                                            .withPort(if (url.port == -1) {
                                                // URL.port is -1 when the address names no port, so
                                                // a default is taken from the scheme: an https
                                                // address without a port is stored with 443, and any
                                                // other scheme gets 80. An explicit port such as
                                                // 8920 is kept as given.
                                                if (url.protocol == "https") 443 else 80
                                            } else {
                                                url.port
                                            })
                                            .withPath(url.path.ifEmpty { "/" })
                                    } catch (e: Exception) {
                                        // Not a parseable URL: report it and keep the sheet open
                                        throw e
                                    }
                                }
                                // When nothing differed this is still the original endpoint
                                // object, and it is applied to the model below all the same.
                                endpoint
                            }
                            
                            // Credentials follow the same pattern: nothing changes when the site
                            // has no user, and username and password are written only for types
                            // that show those fields.
                            val updatedUser = site.user?.let { user ->
                                var u = user
                                if (serverType.requiresUsername() && username.isNotBlank() && username != user.username) {
                                    u = u.withUsername(username)
                                }
                                // There is no equality check here because the stored password is
                                // never read into the form; any non-blank entry replaces it.
                                if (serverType.requiresPassword() && password.isNotBlank()) {
                                    u = u.withPassword(password)
                                }
                                u
                            }
                            
                            // A null result comes only from a null endpoint or user on the
                            // original site; that part then stays as withServerType returned it.
                            if (updatedEndpoint != null) {
                                modelUpdate = modelUpdate.withEndpoint(updatedEndpoint)
                            }
                            if (updatedUser != null) {
                                modelUpdate = modelUpdate.withUser(updatedUser)
                            }
                            
                            // The callback receives the model before the sheet asks to close, so
                            // the caller can store it first; if either call throws, the error card
                            // is shown instead.
                            onSiteUpdated(modelUpdate)
                            onDismiss()
                        } catch (e: Exception) {
                            // Formats the exception message into the string resource, falling back
                            // to a fixed text when the message is null, and re-enables the button
                            // so the user can correct the input and try again.
                            error = context.getString(R.string.account_error_failed_to_update_site, e.message ?: "Unknown error")
                            loading = false
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .then(if (isTV) Modifier.height(56.dp) else Modifier),
                    enabled = canSubmit && !loading
                ) {
                    if (loading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp
                        )
                    } else {
                        Text(stringResource(R.string.account_update_site))
                    }
                }
            }
            
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * A stateless row of chips: the selected chip is the one equal to type, and tapping a chip reports
 * its type through onSelected without changing anything here.
 */
@Composable
private fun ServerTypeSelector(
    type: ServerType,
    onSelected: (ServerType) -> Unit,
    isTV: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Remembered without keys, so the list is built once per composition; its order is the
    // on-screen order, and each entry must be unique because it also serves as the LazyRow item
    // key.
    val types = remember {
        listOf(
            ServerType.Emby,
            ServerType.Jellyfin,
            ServerType.iPlay,
            ServerType.PageSource,
            ServerType.WebDAV,
            ServerType.Alist,
            ServerType.Cloud189,
            ServerType.OneDrive,
            ServerType.Local
        )
    }
    
    Column(modifier = modifier) {
        Text(
            text = stringResource(R.string.account_server_type),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 8.dp),
            contentPadding = PaddingValues(horizontal = 4.dp)
        ) {
            // Each chip is also marked selectable with the radio-button role, so accessibility
            // services present the row as a single-choice group; both click handlers report the
            // same type.
            items(types, key = { it }) { serverType ->
                FilterChip(
                    selected = type == serverType,
                    onClick = { onSelected(serverType) },
                    label = {
                        Text(
                            text = serverType.name,
                            modifier = if (isTV) Modifier.padding(horizontal = 8.dp, vertical = 4.dp) else Modifier
                        )
                    },
                    modifier = Modifier
                        .selectable(
                            selected = type == serverType,
                            onClick = { onSelected(serverType) },
                            role = Role.RadioButton
                        )
                        .then(if (isTV) Modifier.height(48.dp) else Modifier)
                )
            }
        }
    }
}

/**
 * A stateless form: every value comes from SiteEditSheet and every edit goes back through the
 * matching callback, so a value typed into a field that is later hidden stays in the parent state.
 */
@Composable
private fun SiteEditForm(
    remark: String,
    baseUrl: String,
    username: String,
    password: String,
    type: ServerType,
    onRemarkChange: (String) -> Unit,
    onBaseUrlChange: (String) -> Unit,
    onUsernameChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    isTV: Boolean = false,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(if (isTV) 20.dp else 16.dp)
    ) {
        // Remark (Site Name)
        OutlinedTextField(
            value = remark,
            onValueChange = onRemarkChange,
            label = { Text(stringResource(R.string.account_site_name)) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        
        // Base URL
        AnimatedVisibility(
            visible = type.requiresServerUrl(),
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            // The Uri keyboard type only changes the soft keyboard layout; it does no validation,
            // which is left to the URL parse on save.
            OutlinedTextField(
                value = baseUrl,
                onValueChange = onBaseUrlChange,
                label = { Text(stringResource(R.string.site_login_base_url)) },
                placeholder = { Text(stringResource(R.string.site_login_base_url_hint)) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri)
            )
        }
        
        // Username
        AnimatedVisibility(
            visible = type.requiresUsername(),
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            OutlinedTextField(
                value = username,
                onValueChange = onUsernameChange,
                label = { Text(stringResource(R.string.site_login_username)) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
            )
        }
        
        // Password
        AnimatedVisibility(
            visible = type.requiresPassword(),
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            // Keyed on type, so switching server type hides the password again; this state also
            // resets whenever the field leaves the composition after its exit animation.
            var showPassword by remember(type) { mutableStateOf(false) }
            OutlinedTextField(
                value = password,
                onValueChange = onPasswordChange,
                label = { Text(stringResource(R.string.site_login_password)) },
                placeholder = { Text(stringResource(R.string.site_login_password_hint)) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                trailingIcon = {
                    IconButton(onClick = { showPassword = !showPassword }) {
                        // The icon and its description name the action a tap will perform: while
                        // the password is visible it offers to hide it, otherwise to show it.
                        Icon(
                            imageVector = if (showPassword) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                            contentDescription = stringResource(
                                id = if (showPassword) R.string.site_login_hide_password else R.string.site_login_show_password
                            )
                        )
                    }
                },
                visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
            )
        }
    }
}

// Helper extension functions
private fun ServerType.requiresServerUrl(): Boolean {
    // True for the six types whose form shows an address field; Cloud189, OneDrive, Local and any
    // unlisted type return false. That hides the field, drops it from canSubmit and skips the
    // address on save.
    return when (this) {
        ServerType.Emby,
        ServerType.Jellyfin,
        ServerType.iPlay,
        ServerType.PageSource,
        ServerType.WebDAV,
        ServerType.Alist -> true
        else -> false
    }
}

private fun ServerType.requiresUsername(): Boolean {
    // This is the same set of seven types as in requiresPassword; PageSource, Local and unlisted
    // types return false, which hides the username field and leaves the stored username untouched.
    return when (this) {
        ServerType.Emby,
        ServerType.Jellyfin,
        ServerType.iPlay,
        ServerType.WebDAV,
        ServerType.Alist,
        ServerType.Cloud189,
        ServerType.OneDrive -> true
        else -> false
    }
}

private fun ServerType.requiresPassword(): Boolean {
    // Controls the password field and whether a typed password is written to the user; canSubmit
    // does not check it, so the button is enabled with the password left blank, which keeps the
    // stored one.
    return when (this) {
        ServerType.Emby,
        ServerType.Jellyfin,
        ServerType.iPlay,
        ServerType.WebDAV,
        ServerType.Alist,
        ServerType.Cloud189,
        ServerType.OneDrive -> true
        else -> false
    }
}
