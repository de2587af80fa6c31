/*
 * Holds the discovered DLNA devices and the chosen renderer as state flows, and casts a source's
 * video to that renderer. scan refreshes the device list through the discovery service and clears
 * the chosen device if it disappeared, while connect and disconnect set the choice directly.
 * playIfNeeded checks preferences, takes the source's first HTTP video media, and passes the
 * client service either a proxy link carrying the source's HTTP headers or the raw URL.
 */
package top.bravelix.app.iplay.ex.cast.dlna

import android.net.Uri
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.view.player.Source
import top.bravelix.app.iplay.view.player.media.VideoHttpMedia
import top.bravelix.app.iplay.view.player.option.HttpOption

class DlnaPlaybackManager(
  private val preferences: PlayerPreferences,
  private val discoveryService: DlnaDiscoveryService,
  private val clientService: DlnaClientService,
  private val playbackProxy: DlnaPlaybackProxy
) {
  private val _devices = MutableStateFlow<List<DlnaDevice>>(emptyList())
  val devices: StateFlow<List<DlnaDevice>> = _devices

  private val _connectedDevice = MutableStateFlow<DlnaDevice?>(null)
  val connectedDevice: StateFlow<DlnaDevice?> = _connectedDevice

  private val _isScanning = MutableStateFlow(false)
  val isScanning: StateFlow<Boolean> = _isScanning

  suspend fun scan(): List<DlnaDevice> {
    _isScanning.value = true
    // The finally block resets the scanning flag even when discovery throws.
    return try {
      val result = discoveryService.discover()
      _devices.value = result
      // Drop the connected device if it is no longer among the discovered ones
      val connected = _connectedDevice.value
      if (connected != null && result.none { it.id == connected.id }) {
        _connectedDevice.value = null
      }
      result
    } finally {
      _isScanning.value = false
    }
  }

  fun connect(device: DlnaDevice) {
    _connectedDevice.value = device
  }

  fun disconnect() {
    _connectedDevice.value = null
  }

  /**
   * Returns false without casting when the preference is off, no device is chosen, or the source
   * lacks a non-blank video URL; a failed play result is rethrown by getOrThrow rather than turned
   * into false.
   */
  suspend fun playIfNeeded(source: Source, title: String): Boolean {
    if (!preferences.playNearbyFirst.get()) return false
    val device = _connectedDevice.value ?: return false
    val videoUrl = source.videoUrl()?.takeIf { it.isNotBlank() } ?: return false

    val playbackUrl = when (preferences.dlnaPlaybackLinkMode.get()) {
      DlnaPlaybackLinkMode.Proxy -> playbackProxy.playbackUrl(videoUrl, source.httpHeaders())
      DlnaPlaybackLinkMode.Direct -> videoUrl
    }

    clientService.play(device, playbackUrl, title).getOrThrow()
    return true
  }

  fun isHttpPlayable(uri: Uri?): Boolean {
    // A null uri gives a null scheme, and equals on a nullable String treats null as unequal, so
    // the result is false.
    return uri?.scheme.equals("http", ignoreCase = true) || uri?.scheme.equals("https", ignoreCase = true)
  }

  private fun Source.videoUrl(): String? {
    return medias.orEmpty().filterIsInstance<VideoHttpMedia>().firstOrNull()?.url
  }

  private fun Source.httpHeaders(): Map<String, String> {
    return options.orEmpty()
      .filterIsInstance<HttpOption>()
      .firstOrNull()
      ?.headers
      .orEmpty()
  }
}
