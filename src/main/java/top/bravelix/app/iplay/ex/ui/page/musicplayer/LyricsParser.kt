/*
 * Turns LRC lyric text into time-ordered LyricLine lists, reads its bracketed metadata tags, and
 * writes lines back out as LRC. Parsing uses two patterns in turn: LRC_LINE_PATTERN splits a line
 * into its leading run of timestamps and its trailing text, then LRC_TIMESTAMP_PATTERN walks each
 * stamp in that run, so a line with several stamps yields one LyricLine per stamp.
 * isValidLrcFormat lets callers choose between parseLrcContent and parsePlainTextLyrics. Lines
 * that throw while parsing are logged and skipped, so one bad line does not abort the rest.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import java.util.regex.Pattern
import top.bravelix.app.iplay.ex.di.logger

private val log by logger()

/**
 * 歌词解析工具类
 */
object LyricsParser {
    
    private const val TAG = "LyricsParser"
    
    // LRC歌词格式正则表达式
    private val LRC_TIMESTAMP_PATTERN = Pattern.compile("""\[(\d{1,2}):(\d{2})(?:\.(\d{1,3}))?\]""")
    // Must match the whole trimmed line. Group 1 is one or more adjacent [m:ss] or [mm:ss.fff]
    // stamps and group 2 is the rest of the line, so "[00:12.5][01:03.25]Hi" gives
    // "[00:12.5][01:03.25]" and "Hi".
    private val LRC_LINE_PATTERN = Pattern.compile("""((?:\[\d{1,2}:\d{2}(?:\.\d{1,3})?\])+)(.*)$""")
    
    /**
     * 解析LRC格式歌词
     */
    fun parseLrcContent(lrcContent: String): List<LyricLine> {
        if (lrcContent.isBlank()) return emptyList()
        
        val lines = mutableListOf<LyricLine>()
        
        // Each line is parsed on its own. Output order comes from the timestamp sort at the end,
        // not from file order.
        lrcContent.lines().forEach { line ->
            val trimmedLine = line.trim()
            if (trimmedLine.isEmpty()) return@forEach
            
            try {
                val parsedLines = parseLrcLine(trimmedLine)
                // A multi-stamp line adds one entry per stamp. The stable sort that follows places
                // a repeated chorus at each of its times and keeps file order for equal times.
                lines.addAll(parsedLines)
            } catch (e: Exception) {
                log.warn("Failed to parse LRC line: $trimmedLine", e)
            }
        }
        
        // 按时间戳排序
        return lines.sortedBy { it.timestamp }
    }
    
    /**
     * 解析单行LRC歌词
     */
    private fun parseLrcLine(line: String): List<LyricLine> {
        val matcher = LRC_LINE_PATTERN.matcher(line)
        // A line whose stamps are not at its very start fails here. Lines such as "[ti:Song]"
        // start with "[" and contain ":" and "]", so they are dropped as tags. Any other text is
        // kept at timestamp 0.
        if (!matcher.matches()) {
            // 如果没有时间戳，可能是普通歌词文本
            if (line.startsWith("[") && line.contains(":") && line.contains("]")) {
                // 跳过元数据标签
                return emptyList()
            }
            // 返回普通文本（无时间戳）
            return listOf(LyricLine(0L, line))
        }
        
        val timestamps = matcher.group(1) ?: ""
        // Text is trimmed and may be empty, so "[01:00.00]" alone yields LyricLine(60000, "").
        val text = (matcher.group(2) ?: "").trim()
        
        val timestampList = extractTimestamps(timestamps)
        return timestampList.map { timestamp ->
            LyricLine(timestamp, text)
        }
    }
    
    /**
     * 提取LRC时间戳
     */
    private fun extractTimestamps(timestampsStr: String): List<Long> {
        val timestamps = mutableListOf<Long>()
        val matcher = LRC_TIMESTAMP_PATTERN.matcher(timestampsStr)
        
        // find() steps through each stamp in the run from left to right.
        while (matcher.find()) {
            try {
                val minutes = matcher.group(1)?.toIntOrNull() ?: 0
                val seconds = matcher.group(2)?.toIntOrNull() ?: 0
                // The fraction is scaled by its digit count: "5" gives 500, "25" gives 250 and
                // "250" gives 250.
                val milliseconds = matcher.group(3)?.let {
                    when (it.length) {
                        1 -> it.toInt() * 100  // 0.1s
                        2 -> it.toInt() * 10   // 0.01s
                        3 -> it.toInt()        // 0.001s
                        else -> 0
                    }
                } ?: 0
                
                // For example, "[01:03.25]" gives 1*60000 + 3*1000 + 250 = 63250. Seconds are not
                // range-checked, so "[00:75]" gives 75000.
                val totalMilliseconds = (minutes * 60000 + seconds * 1000 + milliseconds).toLong()
                timestamps.add(totalMilliseconds)
            } catch (e: NumberFormatException) {
                log.warn("Failed to parse timestamp: ${matcher.group()}", e)
            }
        }
        
        return timestamps
    }
    
    /**
     * 解析纯文本歌词（无时间戳）
     */
    fun parsePlainTextLyrics(textContent: String): List<LyricLine> {
        if (textContent.isBlank()) return emptyList()
        
        // Blank lines are removed before indexing, so spacing counts only non-empty lines: the
        // third such line lands at 6000 ms.
        return textContent.lines()
            .filter { it.trim().isNotEmpty() }
            .mapIndexed { index, line ->
                LyricLine(
                    timestamp = index * 3000L, // 每行间隔3秒
                    text = line.trim()
                )
            }
    }
    
    /**
     * 获取LRC文件元数据
     */
    fun extractLrcMetadata(lrcContent: String): LrcMetadata {
        val metadata = LrcMetadata()
        
        // A tag line is a trimmed line that starts with "[" and ends with "]". If a key repeats,
        // its later value overwrites the earlier one.
        lrcContent.lines().forEach { line ->
            val trimmed = line.trim()
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                val content = trimmed.substring(1, trimmed.length - 1)
                val colonIndex = content.indexOf(':')
                // A key must be non-empty. A bare stamp line like "[00:12]" also passes this check
                // with key "00", which matches no case and is ignored.
                if (colonIndex > 0) {
                    // Keys are lowercased, so "[TI:...]" is read as a title. A non-numeric offset
                    // becomes 0.
                    val key = content.substring(0, colonIndex).lowercase()
                    val value = content.substring(colonIndex + 1).trim()
                    
                    when (key) {
                        "ti" -> metadata.title = value
                        "ar" -> metadata.artist = value
                        "al" -> metadata.album = value
                        "by" -> metadata.creator = value
                        "offset" -> metadata.offset = value.toLongOrNull() ?: 0L
                        "length" -> metadata.length = value
                        "re" -> metadata.editor = value
                        "ve" -> metadata.version = value
                    }
                }
            }
        }
        
        return metadata
    }
    
    /**
     * 验证歌词格式
     */
    fun isValidLrcFormat(content: String): Boolean {
        if (content.isBlank()) return false
        
        // Returns true when any line contains a stamp anywhere, not only at its start, so a single
        // stamp sends the whole text through parseLrcContent.
        return content.lines().any { line ->
            line.trim().isNotEmpty() && LRC_TIMESTAMP_PATTERN.matcher(line.trim()).find()
        }
    }
    
    /**
     * 转换为LRC格式字符串
     */
    fun toLrcFormat(lyrics: List<LyricLine>, metadata: LrcMetadata? = null): String {
        val builder = StringBuilder()
        
        // 添加元数据
        metadata?.let {
            if (it.title.isNotEmpty()) builder.appendLine("[ti:${it.title}]")
            if (it.artist.isNotEmpty()) builder.appendLine("[ar:${it.artist}]")
            if (it.album.isNotEmpty()) builder.appendLine("[al:${it.album}]")
            if (it.creator.isNotEmpty()) builder.appendLine("[by:${it.creator}]")
            if (it.offset != 0L) builder.appendLine("[offset:${it.offset}]")
            if (it.length.isNotEmpty()) builder.appendLine("[length:${it.length}]")
            builder.appendLine()
        }
        
        // 添加歌词行
        lyrics.sortedBy { it.timestamp }.forEach { lyric ->
            val timestamp = formatTimestamp(lyric.timestamp)
            // Lines are written in timestamp order with one stamp each, so a parsed multi-stamp
            // line comes back as separate lines.
            builder.appendLine("[$timestamp]${lyric.text}")
        }
        
        return builder.toString()
    }
    
    /**
     * 格式化时间戳
     */
    private fun formatTimestamp(milliseconds: Long): String {
        // For example, 63257 ms gives 63 s, minutes 1, seconds 3 and hundredths 25, which formats
        // as "01:03.25". The thousandths digit is truncated.
        val totalSeconds = milliseconds / 1000
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        val ms = (milliseconds % 1000) / 10
        
        return String.format("%02d:%02d.%02d", minutes, seconds, ms)
    }
}
