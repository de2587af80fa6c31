/*
 * Shows a nearly full-width dialog with parsed media details for one file. The body switches
 * between a spinner, an error card and a scrollable, selectable list of sections. MediaInfoDialog
 * builds the card and stacks three parts: the header, a body picked by DialogContent, and a footer
 * whose two icon buttons launch coroutine actions on the passed video. MediaInfoContent turns the
 * general block and each video, audio and subtitle stream into a titled section of label/value
 * rows. InfoRow drops every row whose value is empty, so absent fields leave no trace.
 */
package top.bravelix.app.iplay.ex.ui.page.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.utils.media.MediaInfoOps

@Composable
fun MediaInfoDialog(
  show: Boolean,
  onDismiss: () -> Unit,
  fileName: String,
  data: MediaInfoOps.MediaInfoData?,
  loading: Boolean,
  error: String?,
  video: Video? = null
) {
  // Returning here keeps the scope and dialog out of composition while hidden. A coroutine started
  // from a footer button lives in the scope created below, so when show turns false that scope
  // leaves composition and Compose cancels the running action.
  if (!show) return

  val context = LocalContext.current
  val scope = rememberCoroutineScope()
  // This one flag drives both footer icon buttons. They appear only when data is non-null, loading
  // is over and a video was passed. Error is not part of the test, so a non-null error with
  // non-null data and loading false still shows both buttons.
  val hasMedia = data != null && !loading && video != null

  // Turning off the platform default width lets the card size itself. With it on, the platform
  // caps the dialog window, and fillMaxWidth(0.95f) would be measured against that narrower
  // window.
  Dialog(
    onDismissRequest = onDismiss,
    properties = DialogProperties(usePlatformDefaultWidth = false)
  ) {
    // On a 360dp-wide window the card takes 342dp. The 16dp padding comes after the size in the
    // chain, so it cuts inside those 342dp and leaves 310dp for the visible card.
    Card(
      modifier = Modifier
        .fillMaxWidth(0.95f)
        .padding(16.dp),
      shape = MaterialTheme.shapes.extraLarge,
      colors = CardDefaults.cardColors(
        containerColor = MaterialTheme.colorScheme.surface
      ),
      elevation = CardDefaults.cardElevation(
        defaultElevation = 6.dp
      )
    ) {
      Column(
        modifier = Modifier.padding(28.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp)
      ) {
        DialogHeader(fileName)
        DialogContent(
          loading = loading,
          error = error,
          data = data
        )
        DialogFooter(
          showFirst = hasMedia,
          showSecond = hasMedia,
          onFirst = { video?.let { scope.launch { runMediaInfoAction(context, it) } } },
          onSecond = { video?.let { scope.launch { runMediaInfoAltAction(context, it) } } },
          onDismiss = onDismiss
        )
      }
    }
  }
}

@Composable
private fun DialogHeader(text: String) {
  Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
    Text(
      text = "Media Information",
      style = MaterialTheme.typography.headlineMedium,
      fontWeight = FontWeight.Bold,
      color = MaterialTheme.colorScheme.onSurface
    )
    // The file name is clamped to two lines with an ellipsis, so a long name cannot push the body
    // and footer down.
    Text(
      text = text,
      style = MaterialTheme.typography.bodyLarge,
      maxLines = 2,
      overflow = TextOverflow.Ellipsis,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      fontWeight = FontWeight.Medium
    )
  }
}

@Composable
private fun DialogContent(
  loading: Boolean,
  error: String?,
  data: MediaInfoOps.MediaInfoData?
) {
  // The order sets priority. While loading, any error or data is ignored, and an error hides any
  // data. When none of the three holds, nothing matches and the body emits nothing; the parent's
  // 24dp spacing then falls straight between header and footer.
  when {
    loading -> LoadingState()
    error != null -> ErrorState(error)
    data != null -> MediaInfoContent(data)
  }
}

@Composable
private fun LoadingState() {
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .padding(48.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.spacedBy(20.dp)
  ) {
    CircularProgressIndicator(
      color = MaterialTheme.colorScheme.primary,
      strokeWidth = 4.dp
    )
    Text(
      text = "Analyzing media...",
      style = MaterialTheme.typography.bodyLarge,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      fontWeight = FontWeight.Medium
    )
  }
}

@Composable
private fun ErrorState(message: String) {
  // No modifier is passed, so this card wraps the message rather than filling the column width.
  Card(
    shape = MaterialTheme.shapes.extraLarge,
    colors = CardDefaults.cardColors(
      containerColor = MaterialTheme.colorScheme.errorContainer
    ),
  ) {
    Text(
      text = "Error: $message",
      modifier = Modifier.padding(20.dp),
      style = MaterialTheme.typography.bodyLarge,
      color = MaterialTheme.colorScheme.onErrorContainer,
      fontWeight = FontWeight.Medium
    )
  }
}

@Composable
private fun DialogFooter(
  showFirst: Boolean,
  showSecond: Boolean,
  onFirst: () -> Unit,
  onSecond: () -> Unit,
  onDismiss: () -> Unit
) {
  // SpaceBetween pins Close to the right edge. When both icon buttons are hidden, the inner Row is
  // still present with zero width and holds the start slot, so Close stays right-aligned instead
  // of moving left.
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.CenterVertically
  ) {
    Row(
      horizontalArrangement = Arrangement.spacedBy(12.dp),
      verticalAlignment = Alignment.Top
    ) {
      // Each flag is checked on its own, but the dialog passes hasMedia for both. From that caller
      // the two buttons always appear or vanish together.
      if (showFirst) {
        FilledTonalIconButton(
          onClick = onFirst,
          shape = MaterialTheme.shapes.extraLarge,
          colors = IconButtonDefaults.filledTonalIconButtonColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
            contentColor = MaterialTheme.colorScheme.onSecondaryContainer
          )
        ) {
          Icon(Icons.Default.PlayArrow, contentDescription = "Play")
        }
      }

      if (showSecond) {
        FilledTonalIconButton(
          onClick = onSecond,
          shape = MaterialTheme.shapes.extraLarge,
          colors = IconButtonDefaults.filledTonalIconButtonColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
            contentColor = MaterialTheme.colorScheme.onSecondaryContainer
          )
        ) {
          Icon(Icons.Default.MoreVert, contentDescription = "More")
        }
      }
    }

    // Close only calls onDismiss. Hiding the dialog depends on the caller setting show to false.
    Button(
      onClick = onDismiss,
      shape = MaterialTheme.shapes.extraLarge,
      colors = ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.primary
      )
    ) {
      Text(
        "Close",
        fontWeight = FontWeight.SemiBold
      )
    }
  }
}

@Composable
private fun MediaInfoContent(data: MediaInfoOps.MediaInfoData) {
  // Selection spans every section, so the user can select and copy values across streams, not only
  // within one row.
  SelectionContainer {
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .heightIn(max = 380.dp)
        .verticalScroll(rememberScrollState())
        .padding(vertical = 8.dp),
      verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
      StreamInfoSection("General") {
        GeneralInfoContent(data.general)
      }

      // Titles are 1-based, so index 0 becomes "Video Stream 1". An empty list adds no section, so
      // a file without subtitles shows no subtitle heading at all.
      data.videoStreams.forEachIndexed { index, video ->
        StreamInfoSection("Video Stream ${index + 1}") {
          VideoStreamContent(video)
        }
      }

      data.audioStreams.forEachIndexed { index, audio ->
        StreamInfoSection("Audio Stream ${index + 1}") {
          AudioStreamContent(audio)
        }
      }

      data.textStreams.forEachIndexed { index, text ->
        StreamInfoSection("Subtitle Stream ${index + 1}") {
          TextStreamContent(text)
        }
      }
    }
  }
}

@Composable
private fun StreamInfoSection(
  title: String,
  content: @Composable () -> Unit
) {
  // Lays out a title, a 2dp divider and then the caller's rows, 16dp apart. The general block and
  // every stream type share this same frame.
  Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
    Text(
      text = title,
      style = MaterialTheme.typography.titleLarge,
      fontWeight = FontWeight.Bold,
      color = MaterialTheme.colorScheme.primary
    )
    HorizontalDivider(
      thickness = 2.dp,
      color = MaterialTheme.colorScheme.outlineVariant
    )
    content()
  }
}

@Composable
private fun GeneralInfoContent(info: MediaInfoOps.GeneralInfo) {
  // Rows follow this fixed order, but InfoRow skips empty values, so a file may show any subset of
  // these eleven labels.
  InfoSection {
    InfoRow("Complete name", info.completeName)
    InfoRow("Format", info.format)
    InfoRow("Format version", info.formatVersion)
    InfoRow("File size", info.fileSize)
    InfoRow("Duration", info.duration)
    InfoRow("Overall bit rate", info.overallBitRate)
    InfoRow("Frame rate", info.frameRate)
    InfoRow("Title", info.title)
    InfoRow("Encoded date", info.encodedDate)
    InfoRow("Writing application", info.writingApplication)
    InfoRow("Writing library", info.writingLibrary)
  }
}

@Composable
private fun VideoStreamContent(info: MediaInfoOps.VideoStreamInfo) {
  InfoSection {
    InfoRow("ID", info.id)
    InfoRow("Format", info.format)
    InfoRow("Format/Info", info.formatInfo)
    InfoRow("Format profile", info.formatProfile)
    InfoRow("Codec ID", info.codecId)
    InfoRow("Duration", info.duration)
    InfoRow("Bit rate", info.bitRate)
    InfoRow("Width", info.width)
    InfoRow("Height", info.height)
    InfoRow("Display aspect ratio", info.displayAspectRatio)
    InfoRow("Frame rate mode", info.frameRateMode)
    InfoRow("Frame rate", info.frameRate)
    InfoRow("Color space", info.colorSpace)
    InfoRow("Chroma subsampling", info.chromaSubsampling)
    InfoRow("Bit depth", info.bitDepth)
    InfoRow("Bits/(Pixel*Frame)", info.bitsPixelFrame)
    InfoRow("Stream size", info.streamSize)
    // The label says "Writing library" while the value comes from encodingLibrary.
    InfoRow("Writing library", info.encodingLibrary)
    InfoRow("Default", info.defaultStream)
    InfoRow("Forced", info.forcedStream)

    // The three HDR rows are gated only on hdrFormat. If hdrFormat is set but maxCLL or maxFALL is
    // empty, InfoRow still drops that single row.
    if (info.hdrFormat.isNotEmpty()) {
      InfoRow("HDR Format", info.hdrFormat)
      InfoRow("Max CLL", info.maxCLL)
      InfoRow("Max FALL", info.maxFALL)
    }
  }
}

@Composable
private fun AudioStreamContent(info: MediaInfoOps.AudioStreamInfo) {
  InfoSection {
    InfoRow("ID", info.id)
    InfoRow("Format", info.format)
    InfoRow("Format/Info", info.formatInfo)
    InfoRow("Codec ID", info.codecId)
    InfoRow("Duration", info.duration)
    InfoRow("Bit rate", info.bitRate)
    InfoRow("Channel(s)", info.channels)
    InfoRow("Channel layout", info.channelLayout)
    InfoRow("Sampling rate", info.samplingRate)
    InfoRow("Frame rate", info.frameRate)
    InfoRow("Compression mode", info.compressionMode)
    InfoRow("Delay relative to video", info.delay)
    InfoRow("Stream size", info.streamSize)
    InfoRow("Title", info.title)
    InfoRow("Language", info.language)
    InfoRow("Default", info.defaultStream)
    InfoRow("Forced", info.forcedStream)
  }
}

@Composable
private fun TextStreamContent(info: MediaInfoOps.TextStreamInfo) {
  InfoSection {
    InfoRow("ID", info.id)
    InfoRow("Format", info.format)
    InfoRow("Muxing mode", info.muxingMode)
    InfoRow("Codec ID", info.codecId)
    InfoRow("Codec ID/Info", info.codecIdInfo)
    InfoRow("Duration", info.duration)
    InfoRow("Bit rate", info.bitRate)
    InfoRow("Frame rate", info.frameRate)
    InfoRow("Count of elements", info.countOfElements)
    InfoRow("Stream size", info.streamSize)
    InfoRow("Title", info.title)
    InfoRow("Language", info.language)
    InfoRow("Default", info.defaultStream)
    InfoRow("Forced", info.forcedStream)
  }
}

@Composable
private fun InfoSection(
  content: @Composable () -> Unit
) {
  // The 8dp gap applies only between emitted children. Rows that InfoRow skips emit nothing and
  // add no extra gap.
  Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    content()
  }
}

@Composable
private fun InfoRow(label: String, value: String) {
  // An empty value produces no layout node at all; every optional field across all sections
  // disappears this way. A value made only of spaces is not empty and still shows.
  if (value.isNotEmpty()) {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(vertical = 2.dp),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.Top
    ) {
      Text(
        text = "$label:",
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.width(160.dp)
      )
      Spacer(Modifier.width(12.dp))
      Text(
        text = value,
        style = MaterialTheme.typography.bodyMedium.copy(
          fontFamily = FontFamily.Monospace
        ),
        color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.weight(1f)
      )
    }
  }
}
