/*
 * Shows a modal bottom sheet for adding a site, driven entirely by SiteLoginViewModel.
 * SiteLoginSheet collects the view model's uiState and formState and, on Success, hands the site
 * to the caller, clears the model and closes the sheet. SiteLoginContent lays out a server-type
 * chip row, a form whose fields depend on the ServerType predicates at the end of the file, an
 * error card, and one of two button layouts: PageSource gets file picking, plain add and login,
 * while other types get cancel and add. Every edit goes straight to a model update method, and the
 * only local UI state is password visibility. isTV enlarges padding and button heights.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.util.DeviceUtil

/**
 * 添加站点底部弹窗
 *
 * @param onDismiss 关闭回调
 * @param onSiteAdded 站点添加成功回调
 * @param modifier Modifier
 * @param model 站点登录ViewModel
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SiteLoginSheet(
  onDismiss: () -> Unit,
  onSiteAdded: (SiteModel) -> Unit,
  modifier: Modifier = Modifier,
  isTV: Boolean = DeviceUtil.isTV,
  model: SiteLoginViewModel = viewModel()
) {
  // Both flows are collected with lifecycle awareness, so each new emission recomposes the sheet
  // with fresh values.
  val uiState by model.uiState.collectAsStateWithLifecycle()
  val formState by model.formState.collectAsStateWithLifecycle()
  // skipPartiallyExpanded opens the sheet fully expanded, with no half-height resting state.
  val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
  
  // 重置状态
  LaunchedEffect(Unit) {
    // A Unit key runs this once each time the sheet enters composition, so an Error or Loading
    // state left from a previous opening is cleared before the user sees it.
    model.resetState()
  }
  
  // 处理成功状态
  LaunchedEffect(uiState) {
    // Keyed on uiState, this effect restarts on every state change and acts only on Success,
    // ignoring Idle, Loading and Error alike.
    if (uiState is SiteLoginUiState.Success) {
      // An explicit cast is needed because uiState is a delegated property, which Kotlin cannot
      // smart-cast after the is check.
      val successState = uiState as SiteLoginUiState.Success
      // The caller receives the site before clearForm runs, so it gets the added site rather than
      // a cleared form.
      onSiteAdded(successState.site)
      model.clearForm()
      // The model outlives the sheet: leave no Success for its next opening.
      model.resetState()
      // Closing comes last, after the model is already cleaned. A swipe or scrim tap instead goes
      // through onDismissRequest without resetting, and the reset is left to the next opening's
      // LaunchedEffect(Unit).
      onDismiss()
    }
  }
  
  ModalBottomSheet(
    onDismissRequest = onDismiss,
    sheetState = sheetState,
    shape = RoundedCornerShape(28.dp),
    dragHandle = { BottomSheetDefaults.DragHandle() },
    modifier = modifier
      .statusBarsPadding()
      .padding(horizontal = 8.dp, vertical = 8.dp)
  ) {
    // The model itself is passed down, so nested composables bind their callbacks directly to its
    // update methods.
    SiteLoginContent(
      uiState = uiState,
      formState = formState,
      model = model,
      onDismiss = onDismiss,
      isTV = isTV
    )
  }
}

@Composable
private fun SiteLoginContent(
  uiState: SiteLoginUiState,
  formState: SiteLoginFormState,
  model: SiteLoginViewModel,
  onDismiss: () -> Unit,
  isTV: Boolean = false
) {
  // The launcher must be registered during composition, before any click launches it. A cancelled
  // picker returns null, which is ignored, and only a chosen document Uri reaches
  // importPageSource.
  val pageSourcePickerLauncher = rememberLauncherForActivityResult(
    contract = ActivityResultContracts.OpenDocument()
  ) { uri ->
    uri?.let {
      model.importPageSource(it)
    }
  }
  // Vertical scrolling keeps the lower fields and buttons reachable when the form and TV padding
  // exceed the sheet height.
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .padding(if (isTV) 24.dp else 16.dp)
      .verticalScroll(rememberScrollState())
  ) {
    // 标题
    Text(
      text = stringResource(R.string.site_login_add_new_site),
      style = MaterialTheme.typography.headlineSmall,
      fontWeight = FontWeight.Bold,
      modifier = Modifier.padding(bottom = 24.dp)
    )
    
    // 服务器类型选择
    ServerTypeSelector(
      selectedType = formState.serverType,
      onTypeSelected = model::updateServerType,
      isTV = isTV,
      modifier = Modifier.padding(bottom = if (isTV) 24.dp else 16.dp)
    )
    
    // 表单字段
    SiteLoginForm(
      formState = formState,
      model = model,
      isTV = isTV,
      modifier = Modifier.padding(bottom = if (isTV) 32.dp else 24.dp)
    )
    
    // 错误消息
    if (uiState is SiteLoginUiState.Error) {
      // This branch is reached only for Error, and uiState is a plain parameter here, so it is
      // smart-cast and message can be read directly.
      Card(
        modifier = Modifier
          .fillMaxWidth()
          .padding(bottom = 16.dp),
        colors = CardDefaults.cardColors(
          containerColor = MaterialTheme.colorScheme.errorContainer
        )
      ) {
        Text(
          text = uiState.message,
          modifier = Modifier.padding(16.dp),
          color = MaterialTheme.colorScheme.onErrorContainer,
          style = MaterialTheme.typography.bodyMedium
        )
      }
    }
    
    if (formState.serverType == ServerType.PageSource) {
      PageSourceActionButtons(
        isLoading = uiState is SiteLoginUiState.Loading,
        isValid = formState.isValid,
        isTV = isTV,
        onCancel = onDismiss,
        onPickFile = {
          pageSourcePickerLauncher.launch(
            arrayOf(
              "application/json",
              "text/javascript",
              "application/javascript",
              "text/*",
              "*/*"
            )
          )
        },
        onAddWithoutLogin = model::addPageSourceWithoutLogin,
        onLogin = model::validateAndLogin
      )
    } else {
      // Non-PageSource types get a two-button row of equal weight, with Cancel always enabled.
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(if (isTV) 16.dp else 12.dp),
        verticalAlignment = Alignment.Top
      ) {
        // 取消按钮
        OutlinedButton(
          onClick = onDismiss,
          modifier = Modifier
            .weight(1f)
            .then(if (isTV) Modifier.height(56.dp) else Modifier)
        ) {
          Text(stringResource(R.string.cancel))
        }
        
        // 添加按钮
        Button(
          onClick = model::validateAndLogin,
          modifier = Modifier
            .weight(1f)
            .then(if (isTV) Modifier.height(56.dp) else Modifier),
          enabled = formState.isValid && uiState !is SiteLoginUiState.Loading
        ) {
          // While Loading, a spinner replaces the label and the button is disabled, so a second
          // login cannot be submitted mid-request.
          if (uiState is SiteLoginUiState.Loading) {
            CircularProgressIndicator(
              modifier = Modifier.size(16.dp),
              strokeWidth = 2.dp
            )
          } else {
            Text(stringResource(R.string.site_login_add_site))
          }
        }
      }
    }
    
    // Extra space at the bottom keeps the last buttons clear of the sheet edge when scrolled to
    // the end.
    Spacer(modifier = Modifier.height(16.dp))
  }
}

@Composable
private fun ServerTypeSelector(
  selectedType: ServerType,
  onTypeSelected: (ServerType) -> Unit,
  isTV: Boolean = false,
  modifier: Modifier = Modifier
) {
  // The list is built once, since remember has no keys, and its order is the display order. A
  // ServerType value left out of this list cannot be chosen in this sheet.
  val supportedTypes = remember {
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
      text = stringResource(R.string.site_login_server_type),
      style = MaterialTheme.typography.titleMedium,
      modifier = Modifier.padding(bottom = 8.dp)
    )
    
    LazyRow(
      horizontalArrangement = Arrangement.spacedBy(if (isTV) 12.dp else 8.dp),
      contentPadding = PaddingValues(horizontal = 4.dp)
    ) {
      // Each type appears once, so the type itself is a stable, unique item key.
      items(
        count = supportedTypes.size,
        key = { index -> supportedTypes[index] }
      ) { index ->
        val type = supportedTypes[index]
        // Selection is derived only from formState.serverType, so the highlighted chip changes
        // only after the model updates.
        val selected = type == selectedType
        
        // The chip click and the selectable modifier call the same callback. The selectable
        // modifier adds the RadioButton role, so accessibility services announce the chips as one
        // exclusive choice. Labels show the raw enum name.
        FilterChip(
          selected = selected,
          onClick = { onTypeSelected(type) },
          label = {
            Text(
              text = type.name,
              modifier = if (isTV) Modifier.padding(horizontal = 8.dp, vertical = 4.dp) else Modifier
            )
          },
          modifier = Modifier
            .selectable(
              selected = selected,
              onClick = { onTypeSelected(type) },
              role = Role.RadioButton
            )
            .then(if (isTV) Modifier.height(48.dp) else Modifier)
        )
      }
    }
  }
}

@Composable
private fun SiteLoginForm(
  formState: SiteLoginFormState,
  model: SiteLoginViewModel,
  isTV: Boolean = false,
  modifier: Modifier = Modifier
) {
  Column(
    verticalArrangement = Arrangement.spacedBy(if (isTV) 20.dp else 16.dp),
    modifier = modifier
  ) {
    // 站点名称
    OutlinedTextField(
      value = formState.remark,
      onValueChange = model::updateRemark,
      label = {
        Text(stringResource(R.string.site_login_site_name))
      },
      modifier = Modifier.fillMaxWidth(),
      singleLine = true
    )
    
    // 服务器地址（根据类型显示）
    AnimatedVisibility(
      visible = formState.serverType.requiresServerUrl() && formState.serverType != ServerType.PageSource,
      enter = expandVertically() + fadeIn(),
      exit = shrinkVertically() + fadeOut()
    ) {
      // Shown for every type needing a URL except PageSource, whose serverUrl holds the chosen
      // source file and appears read-only in PageSourceSourcePicker instead. getServerUrlError is
      // called twice, once for the error flag and once for the supporting text, so both always
      // agree.
      OutlinedTextField(
        value = formState.serverUrl,
        onValueChange = model::updateServerUrl,
        label = {
          Text(stringResource(R.string.site_login_server_url))
        },
        placeholder = {
          Text("https://example.com:8096")
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
        isError = model.getServerUrlError() != null,
        supportingText = model.getServerUrlError()?.let { error ->
          {
            Text(text = error)
          }
        },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true
      )
    }
    
    AnimatedVisibility(
      visible = formState.serverType == ServerType.PageSource,
      enter = expandVertically() + fadeIn(),
      exit = shrinkVertically() + fadeOut()
    ) {
      // The PageSource view reads formState.serverUrl, the same field the URL input edits for
      // other types.
      PageSourceSourcePicker(sourceUrl = formState.serverUrl)
    }
    
    // 用户名（根据类型显示）
    AnimatedVisibility(
      visible = formState.serverType.requiresUsername(),
      enter = expandVertically() + fadeIn(),
      exit = shrinkVertically() + fadeOut()
    ) {
      // Visible for the six types in requiresUsername, so PageSource shows no username field while
      // Cloud189 does.
      OutlinedTextField(
        value = formState.username,
        onValueChange = model::updateUsername,
        label = {
          Text(stringResource(R.string.site_login_username))
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        isError = model.getUsernameError() != null,
        supportingText = model.getUsernameError()?.let { error ->
          {
            Text(text = error)
          }
        },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true
      )
    }
    
    // 密码（根据类型显示）
    AnimatedVisibility(
      visible = formState.serverType.requiresPassword(),
      enter = expandVertically() + fadeIn(),
      exit = shrinkVertically() + fadeOut()
    ) {
      // Keyed on serverType, visibility resets to hidden whenever the type changes. Because the
      // field sits inside AnimatedVisibility, the state is also lost once the field leaves
      // composition.
      var passwordVisible by remember(formState.serverType) { mutableStateOf(false) }
      
      OutlinedTextField(
        value = formState.password,
        onValueChange = model::updatePassword,
        label = {
          Text(stringResource(R.string.site_login_password))
        },
        visualTransformation = if (passwordVisible) {
          VisualTransformation.None
        } else {
          PasswordVisualTransformation()
        },
        trailingIcon = {
          IconButton(onClick = { passwordVisible = !passwordVisible }) {
            // The icon shows the current state, while the content description names the action a
            // tap performs, such as hide when the password is visible.
            Icon(
              imageVector = if (passwordVisible) {
                Icons.Default.Visibility
              } else {
                Icons.Default.VisibilityOff
              },
              contentDescription = if (passwordVisible) {
                stringResource(R.string.site_login_hide_password)
              } else {
                stringResource(R.string.site_login_show_password)
              }
            )
          }
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        isError = model.getPasswordError() != null,
        supportingText = model.getPasswordError()?.let { error ->
          {
            Text(text = error)
          }
        },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true
      )
    }
    
    // 额外设置（根据类型显示）
    AnimatedVisibility(
      visible = formState.serverType.isMediaServer(),
      enter = expandVertically() + fadeIn(),
      exit = shrinkVertically() + fadeOut()
    ) {
      // This card appears for Emby, Jellyfin, iPlay and PageSource, which are the four types
      // isMediaServer accepts.
      Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
          containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
        )
      ) {
        Column(
          modifier = Modifier.padding(16.dp),
          verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
          Text(
            text = stringResource(R.string.site_login_additional_settings),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Medium
          )
          
          // 同步开关
          Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
          ) {
            Text(stringResource(R.string.site_login_allow_sync))
            // Each switch is bound straight to formState and its model updater, with no local
            // copy, so it flips only after the model emits.
            Switch(
              checked = formState.allowSync,
              onCheckedChange = model::updateAllowSync
            )
          }
          
          // 敏感内容开关
          Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
          ) {
            Text(stringResource(R.string.site_login_show_sensitive_content))
            Switch(
              checked = formState.showSensitive,
              onCheckedChange = model::updateShowSensitive
            )
          }
        }
      }
    }
  }
}

@Composable
private fun PageSourceSourcePicker(
  sourceUrl: String
) {
  Column(
    verticalArrangement = Arrangement.spacedBy(12.dp)
  ) {
    Text(
      text = "PageSource",
      style = MaterialTheme.typography.titleMedium,
      fontWeight = FontWeight.Medium
    )
    // The field is read-only with a no-op onValueChange, so its text changes only when
    // formState.serverUrl changes in the model.
    OutlinedTextField(
      value = pageSourceDisplayName(sourceUrl),
      onValueChange = {},
      modifier = Modifier.fillMaxWidth(),
      readOnly = true,
      label = {
        Text("Source File")
      },
      placeholder = {
        Text("Choose your PageSource JSON file")
      },
      singleLine = true
    )
  }
}

@Composable
private fun PageSourceActionButtons(
  isLoading: Boolean,
  isValid: Boolean,
  isTV: Boolean,
  onCancel: () -> Unit,
  onPickFile: () -> Unit,
  onAddWithoutLogin: () -> Unit,
  onLogin: () -> Unit
) {
  // Pick File is disabled only while loading. Add and Login also require a valid form, and Cancel
  // stays enabled at all times.
  Column(
    verticalArrangement = Arrangement.spacedBy(if (isTV) 16.dp else 12.dp)
  ) {
    OutlinedButton(
      onClick = onPickFile,
      enabled = !isLoading,
      modifier = Modifier.fillMaxWidth()
    ) {
      Text("Pick File")
    }

    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(if (isTV) 16.dp else 12.dp),
      verticalAlignment = Alignment.Top
    ) {
      OutlinedButton(
        onClick = onCancel,
        modifier = Modifier
          .weight(1f)
          .then(if (isTV) Modifier.height(56.dp) else Modifier)
      ) {
        Text(stringResource(R.string.cancel))
      }

      // Add calls addPageSourceWithoutLogin, while Login goes through the same validateAndLogin
      // path used by the other server types.
      OutlinedButton(
        onClick = onAddWithoutLogin,
        enabled = isValid && !isLoading,
        modifier = Modifier
          .weight(1f)
          .then(if (isTV) Modifier.height(56.dp) else Modifier)
      ) {
        Text("Add")
      }

      Button(
        onClick = onLogin,
        enabled = isValid && !isLoading,
        modifier = Modifier
          .weight(1f)
          .then(if (isTV) Modifier.height(56.dp) else Modifier)
      ) {
        if (isLoading) {
          CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp
          )
        } else {
          Text("Login")
        }
      }
    }
  }
}

private fun pageSourceDisplayName(source: String): String {
  if (source.isBlank()) {
    return ""
  }
  return when {
    source.startsWith("/") || source.startsWith("file://") -> source.substringAfterLast("/")
    // Content Uris keep their last path segment percent-encoded, so Uri.decode turns escapes such
    // as %3A back into readable characters.
    source.startsWith("content://") -> Uri.decode(source.substringAfterLast("/"))
    else -> source
  }
}

/**
 * 检查服务器类型是否需要服务器地址
 */
private fun ServerType.requiresServerUrl(): Boolean = when (this) {
  // Six types require a URL. Cloud189, OneDrive, Local and any other type return false, which
  // hides the URL field.
  ServerType.Emby,
  ServerType.Jellyfin,
  ServerType.iPlay,
  ServerType.PageSource,
  ServerType.WebDAV,
  ServerType.Alist -> true
  else -> false
}

/**
 * 检查服务器类型是否需要用户名
 */
private fun ServerType.requiresUsername(): Boolean = when (this) {
  // Cloud189 asks for a username even though it has no URL field, while PageSource, which has a
  // URL, does not.
  ServerType.Emby,
  ServerType.Jellyfin,
  ServerType.iPlay,
  ServerType.WebDAV,
  ServerType.Alist,
  ServerType.Cloud189 -> true
  else -> false
}

/**
 * 检查服务器类型是否需要密码
 */
private fun ServerType.requiresPassword(): Boolean = when (this) {
  // This uses the same six types as requiresUsername, so the username and password fields always
  // appear and disappear together.
  ServerType.Emby,
  ServerType.Jellyfin,
  ServerType.iPlay,
  ServerType.WebDAV,
  ServerType.Alist,
  ServerType.Cloud189 -> true
  else -> false
}

/**
 * 检查是否为媒体服务器
 */
private fun ServerType.isMediaServer(): Boolean = when (this) {
  // PageSource counts as a media server here, so it shows the sync and sensitive-content switches
  // even without a username or password.
  ServerType.Emby,
  ServerType.Jellyfin,
  ServerType.iPlay,
  ServerType.PageSource -> true
  else -> false
}
