// Stand-in for the media servers the app logs into (Emby, Jellyfin and the app's own server API), which can't be
// had here. One NanoHTTPD server on 127.0.0.1 answers all three dialects from the small library in ../data
// (library.json, one short video, one short audio file, a subtitle and a lyrics file): Emby under emby/ with the
// token in X-Emby-Token, Jellyfin at the root with "Authorization: MediaBrowser ..., Token=...", the app's own API
// (public, media/...) with Basic auth and a {code,message,data} envelope, and the rating service (ratings).
// Every answer is computed from that data and the request; favourites and played positions are kept in memory.
package stubs.mediaserver

import com.fasterxml.jackson.databind.ObjectMapper
import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.CRC32
import java.util.zip.Deflater

/** Start it, point a site at [baseUrl] and log in with [user] and [password]; ratings are served at [baseUrl] too. */
class MediaServer {
    private val json = ObjectMapper()
    private val library: Map<String, Any?> = json.readValue(resource("library.json"), Map::class.java).cast()
    private val server = library.obj("Server")
    private val account = library.obj("User")
    private val items: List<Map<String, Any?>> = library.list("Items").map { it.cast() }
    private val byId = items.associateBy { it.str("Id")!! }
    private val files = library.obj("Files")
    private val persons: Map<String, Map<String, Any?>> = items.flatMap { it.list("People") }
        .map { it.cast<Map<String, Any?>>() }.associateBy { it.str("Id")!! }

    /**
     * Tokens, favourites, played positions, play counts and last-played times live only in these
     * in-memory sets and maps and start empty on every run, where Emby and Jellyfin keep them in
     * their database across restarts.
     */
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    private val favourites = ConcurrentHashMap.newKeySet<String>()
    private val positions = ConcurrentHashMap<String, Long>()
    private val lastPlayed = ConcurrentHashMap<String, Instant>()
    private val playCounts = ConcurrentHashMap<String, Int>()

    private val http = object : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response = try {
            route(session)
        } catch (e: Exception) {
            newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString())
        }
    }

    val user: String get() = account.str("Name")!!
    val password: String get() = account.str("Password")!!
    val baseUrl: String get() = "http://127.0.0.1:${http.listeningPort}"

    fun start(): MediaServer = apply { http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }

    fun stop() = http.stop()

    // ---- routing ----

    private class Call(val session: NanoHTTPD.IHTTPSession, val path: List<String>, val dialect: String) {
        // Read on use: a form body's fields join the parameters once the body is parsed.
        val params: Map<String, String> get() = session.parameters.mapValues { it.value.firstOrNull().orEmpty() }
        var body: String? = null
        fun p(name: String): String? = params.entries.firstOrNull { it.key.equals(name, true) }?.value?.ifEmpty { null }
        fun at(i: Int) = path.getOrNull(i)?.lowercase()
    }

    private fun route(session: NanoHTTPD.IHTTPSession): NanoHTTPD.Response {
        var path = session.uri.trim('/').split('/').filter { it.isNotEmpty() }
        val dialect = when {
            path.firstOrNull().equals("emby", true) -> "emby".also { path = path.drop(1) }
            path.firstOrNull() == "public" || path.firstOrNull() == "media" -> "iplay"
            else -> "jellyfin"
        }
        val call = Call(session, path, dialect)
        if (session.method == NanoHTTPD.Method.POST || session.method == NanoHTTPD.Method.PUT) {
            val files = HashMap<String, String>()
            session.parseBody(files)
            call.body = files["postData"] ?: files["content"]
        }
        if (dialect == "iplay") return iplay(call)
        return when {
            // The root answers a bare page titled with the server's name, where Emby and Jellyfin
            // instead redirect it to their web client.
            path.isEmpty() -> html()
            call.at(0) == "ratings" -> ok(ratings(call))
            call.at(0) == "system" && call.at(2) == "public" -> ok(siteInfo(dialect))
            call.at(0) == "users" && call.at(1) == "authenticatebyname" -> login(call)
            call.at(0) == "items" && call.at(2) == "images" -> image(path[1], path.getOrNull(3) ?: "Primary")
            (call.at(0) == "videos" || call.at(0) == "audio") && call.at(2)?.startsWith("stream") == true ->
                stream(session, byId[path[1]]?.str("File"))
            call.at(0) == "videos" && call.at(3) == "subtitles" ->
                stream(session, byId[path[1]]?.list("Sidecars")?.getOrNull(path[4].toInt() - streamsOf(byId[path[1]]!!).size)?.cast<Map<String, Any?>>()?.str("File"))
            token(call) !in tokens -> status(NanoHTTPD.Response.Status.UNAUTHORIZED, "Access token is invalid or expired.")
            else -> api(call) ?: status(NanoHTTPD.Response.Status.NOT_FOUND, "Not found")
        }
    }

    /** The Emby/Jellyfin calls that need the token. */
    private fun api(call: Call): NanoHTTPD.Response? {
        val p = call.path
        val uid = call.p("UserId") ?: (if (call.at(0) == "users") p.getOrNull(1) else null)
        return when {
            call.at(0) == "users" && uid != account.str("Id") -> status(NanoHTTPD.Response.Status.NOT_FOUND, "No such user")
            call.at(0) == "users" && call.at(2) == "views" -> ok(page(items.filter { it.str("Type") == "CollectionFolder" }.map(::view), call))
            call.at(0) == "users" && call.at(2) == "items" && p.size == 3 -> ok(page(query(call), call))
            call.at(0) == "users" && call.at(2) == "items" && call.at(3) == "latest" -> ok(latest(call).map(::item))
            call.at(0) == "users" && call.at(2) == "items" && call.at(3) == "resume" -> ok(page(resume(call), call))
            call.at(0) == "users" && call.at(2) == "items" && p.size == 4 ->
                (byId[p[3]]?.let(::item) ?: persons[p[3]]?.let(::person))?.let(::ok)
            call.at(0) == "users" && call.at(2) == "favoriteitems" && p.size >= 4 -> {
                val add = call.session.method == NanoHTTPD.Method.POST && call.at(4) != "delete"
                if (add) favourites.add(p[3]) else favourites.remove(p[3])
                ok(userData(p[3]))
            }
            call.at(0) == "items" && p.size == 1 -> ok(page(query(call), call))
            call.at(0) == "items" && call.at(2) == "similar" -> ok(page(similar(p[1], call), call))
            call.at(0) == "items" && call.at(2) == "playbackinfo" -> byId[p[1]]?.let { ok(playbackInfo(it, call)) }
            call.at(0) == "shows" && call.at(2) == "seasons" -> ok(page(childrenOf(p[1]).filter { it.str("Type") == "Season" }.map(::item), call))
            call.at(0) == "shows" && call.at(2) == "episodes" -> ok(page(episodes(p[1], call.p("SeasonId")).map(::item), call))
            call.at(0) == "sessions" && call.at(1) == "playing" -> {
                report(json.readValue(call.body ?: "{}", Map::class.java).cast(), stopped = call.at(2) == "stopped")
                NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NO_CONTENT, "text/plain", "")
            }
            else -> null
        }
    }

    private fun token(call: Call): String? = call.p("X-Emby-Token") ?: call.p("api_key")
        ?: call.session.headers["x-emby-token"]
        ?: call.session.headers["authorization"]?.let { Regex("Token=\"([^\"]*)\"").find(it)?.groupValues?.get(1) }

    // ---- Emby / Jellyfin answers ----

    private fun siteInfo(dialect: String) = mapOf(
        "ServerName" to server.str("Name"), "Version" to server.str("Version"),
        // Each dialect is a server of its own to the app, so each has its own id.
        "Id" to "${server.str("Id")}-$dialect", "LocalAddress" to baseUrl
    )

    private fun html() = NanoHTTPD.newFixedLengthResponse(
        NanoHTTPD.Response.Status.OK, "text/html", "<html><head><title>${server.str("Name")}</title></head><body></body></html>"
    )

    private fun login(call: Call): NanoHTTPD.Response {
        val form: Map<String, Any?> = if (call.p("Username") != null) call.params
        else call.body?.let { json.readValue(it, Map::class.java).cast() } ?: emptyMap()
        if (form["Username"] != user || form["Pw"] != password) {
            return status(NanoHTTPD.Response.Status.UNAUTHORIZED, "Invalid username or password entered.")
        }
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens.add(token)
        return ok(mapOf(
            "AccessToken" to token, "ServerId" to siteInfo(call.dialect)["Id"],
            "User" to mapOf("Name" to user, "Id" to account.str("Id"), "ServerId" to siteInfo(call.dialect)["Id"]),
        ))
    }

    private fun view(lib: Map<String, Any?>) = item(lib) + ("Primary" to tag(lib.str("Id")!!))

    private fun item(it: Map<String, Any?>): Map<String, Any?> {
        val id = it.str("Id")!!
        val type = it.str("Type")!!
        val out = LinkedHashMap(it)
        out.keys.removeAll(listOf("File", "Sidecars", "Ratings"))
        val parent = it.str("ParentId")?.let(byId::get)
        if (type == "Season") out += mapOf("SeriesId" to parent?.str("Id"), "SeriesName" to parent?.str("Name"))
        if (type == "Episode") {
            val series = parent?.str("ParentId")?.let(byId::get)
            out += mapOf(
                "SeasonId" to parent?.str("Id"), "SeasonName" to parent?.str("Name"), "ParentIndexNumber" to parent?.get("IndexNumber"),
                "SeriesId" to series?.str("Id"), "SeriesName" to series?.str("Name"),
            )
        }
        if (type == "Audio") out += mapOf("AlbumId" to parent?.str("Id"), "Album" to parent?.str("Name"),
            "Artists" to it.list("People").map { p -> p.cast<Map<String, Any?>>().str("Name") })
        it.str("File")?.let { f -> out["RunTimeTicks"] = files.obj(f)["RunTimeTicks"]; out["MediaType"] = if (type == "Audio") "Audio" else "Video" }
        out["People"] = it.list("People").map { p -> p.cast<Map<String, Any?>>() + ("PrimaryImageTag" to tag(p.cast<Map<String, Any?>>().str("Id")!!)) }
        out["IsFolder"] = it.str("File") == null
        out["ImageTags"] = mapOf("Primary" to tag(id)) + (if (type in VIDEO_TYPES) mapOf("Thumb" to tag(id)) else emptyMap())
        out["BackdropImageTags"] = if (type in VIDEO_TYPES || type == "Series") listOf(tag(id)) else emptyList()
        out["PrimaryImageAspectRatio"] = aspect(type)
        out["UserData"] = userData(id)
        out["ServerId"] = server.str("Id")
        return out
    }

    private fun person(p: Map<String, Any?>) = mapOf("Id" to p.str("Id"), "Name" to p.str("Name"), "Type" to "Person",
        "ImageTags" to mapOf("Primary" to tag(p.str("Id")!!)))

    private fun userData(id: String): Map<String, Any?> {
        val episodes = descendants(id).filter { it.str("File") != null }
        return mapOf(
            "PlaybackPositionTicks" to (positions[id] ?: 0L), "PlayCount" to (playCounts[id] ?: 0),
            "IsFavorite" to (id in favourites), "Played" to ((playCounts[id] ?: 0) > 0),
            "LastPlayedDate" to lastPlayed[id]?.toString(),
            "UnplayedItemCount" to episodes.count { (playCounts[it.str("Id")] ?: 0) == 0 },
        )
    }

    /** Users/{id}/Items and Items: the filters, sort and paging of Emby's item query. */
    private fun query(call: Call): List<Map<String, Any?>> {
        val parent = call.p("ParentId")
        val recursive = call.p("Recursive").toBoolean()
        var list = when {
            call.p("Ids") != null -> call.p("Ids")!!.split(',').mapNotNull(byId::get)
            parent != null && recursive -> descendants(parent)
            parent != null -> childrenOf(parent)
            // A filtered query without a parent searches the whole library, as the app's queries expect.
            recursive || FILTERS.any { call.p(it) != null } -> items.filter { it.str("Type") != "CollectionFolder" }
            else -> items.filter { it.str("Type") == "CollectionFolder" }
        }
        call.p("IncludeItemTypes")?.split(',')?.let { types -> list = list.filter { types.any { t -> t.equals(it.str("Type"), true) } } }
        call.p("ExcludeItemTypes")?.split(',')?.let { types -> list = list.filter { types.none { t -> t.equals(it.str("Type"), true) } } }
        call.p("MediaTypes")?.split(',')?.let { types -> list = list.filter { mediaType(it) in types } }
        call.p("PersonIds")?.split(',')?.let { ids -> list = list.filter { it.list("People").any { p -> p.cast<Map<String, Any?>>().str("Id") in ids } } }
        call.p("Genres")?.split('|', ',')?.let { g -> list = list.filter { it.list("Genres").any { x -> x in g } } }
        call.p("SearchTerm")?.let { term -> list = list.filter { it.str("Name")!!.contains(term, ignoreCase = true) } }
        call.p("Filters")?.split(',')?.forEach { filter ->
            list = list.filter {
                val id = it.str("Id")!!
                when (filter) {
                    "IsFavorite" -> id in favourites
                    "IsResumable" -> (positions[id] ?: 0L) > 0
                    "IsPlayed" -> (playCounts[id] ?: 0) > 0
                    "IsUnplayed" -> (playCounts[id] ?: 0) == 0
                    "IsFolder" -> it.str("File") == null
                    "IsNotFolder" -> it.str("File") != null
                    else -> true
                }
            }
        }
        return sort(list, call.p("SortBy"), call.p("SortOrder")).map(::item)
    }

    private fun sort(list: List<Map<String, Any?>>, sortBy: String?, order: String?): List<Map<String, Any?>> {
        val keys = sortBy?.split(',') ?: return list
        val orders = order?.split(',').orEmpty()
        var comparator: Comparator<Map<String, Any?>> = Comparator { _, _ -> 0 }
        // "Random" here is a fixed order by the hash of each id, the same on every request, where
        // Emby and Jellyfin shuffle anew for each query.
        keys.forEachIndexed { i, key ->
            var c: Comparator<Map<String, Any?>> = when (key) {
                // Numbered items (seasons, episodes, tracks) sort by their numbers, as the servers' sort names do.
                "SortName" -> compareBy { sortName(it) }
                "Name" -> compareBy { it.str("Name")!!.lowercase() }
                "DateCreated" -> compareBy { it.str("DateCreated") }
                "PremiereDate", "ProductionYear" -> compareBy { (it["ProductionYear"] as Number?)?.toInt() }
                "CommunityRating" -> compareBy { (it["CommunityRating"] as Number?)?.toDouble() }
                "DatePlayed" -> compareBy { lastPlayed[it.str("Id")] }
                "PlayCount" -> compareBy { playCounts[it.str("Id")] ?: 0 }
                "IndexNumber" -> compareBy { (it["IndexNumber"] as Number?)?.toInt() }
                "IsFavoriteOrLiked" -> compareBy { it.str("Id") !in favourites }
                "Random" -> compareBy { it.str("Id")!!.hashCode() }
                else -> Comparator { _, _ -> 0 }
            }
            if ((orders.getOrNull(i) ?: orders.firstOrNull()) == "Descending" && key != "IsFavoriteOrLiked") c = c.reversed()
            comparator = comparator.then(c)
        }
        return list.sortedWith(comparator)
    }

    private fun sortName(it: Map<String, Any?>): String = (it["IndexNumber"] as Number?)?.let { n ->
        val season = (byId[it.str("ParentId")]?.get("IndexNumber") as Number?)?.toInt() ?: 0
        "%04d%04d".format(if (it.str("Type") == "Episode") season else 0, n.toInt())
    } ?: it.str("Name")!!.removePrefix("The ").lowercase()

    private fun page(all: List<Map<String, Any?>>, call: Call): Map<String, Any?> {
        val start = call.p("StartIndex")?.toInt() ?: 0
        val limit = call.p("Limit")?.toInt() ?: Int.MAX_VALUE
        return mapOf("Items" to all.drop(start).take(limit), "TotalRecordCount" to all.size, "StartIndex" to start)
    }

    private fun latest(call: Call): List<Map<String, Any?>> {
        val types = call.p("IncludeItemTypes")?.split(',') ?: listOf("Movie", "Series", "MusicAlbum")
        return (call.p("ParentId")?.let(::descendants) ?: items).filter { it.str("Type") in types }
            .sortedByDescending { it.str("DateCreated") }.take(call.p("Limit")?.toInt() ?: 16)
    }

    private fun resume(call: Call): List<Map<String, Any?>> {
        val types = call.p("MediaTypes")?.split(',')
        return (call.p("ParentId")?.let(::descendants) ?: items)
            .filter { (positions[it.str("Id")] ?: 0L) > 0 && (types == null || mediaType(it) in types) }
            .sortedByDescending { lastPlayed[it.str("Id")] }.map(::item)
    }

    private fun similar(id: String, call: Call): List<Map<String, Any?>> {
        val of = byId[id] ?: return emptyList()
        val genres = of.list("Genres").toSet()
        return items.filter { it !== of && it.str("Type") == of.str("Type") }
            .map { it to it.list("Genres").count { g -> g in genres } }
            .filter { it.second > 0 || genres.isEmpty() }
            .sortedWith(compareByDescending<Pair<Map<String, Any?>, Int>> { it.second }.thenBy { it.first.str("Name") })
            .map { item(it.first) }
            .let { list -> call.p("Limit")?.toInt()?.let { list.take(it) } ?: list }
    }

    private fun episodes(seriesId: String, seasonId: String?): List<Map<String, Any?>> =
        (seasonId?.let(::childrenOf) ?: descendants(seriesId)).filter { it.str("Type") == "Episode" }
            .sortedWith(compareBy({ (byId[it.str("ParentId")]?.get("IndexNumber") as Number?)?.toInt() }, { (it["IndexNumber"] as Number?)?.toInt() }))

    /** One media source: the item's file, its streams and its sidecar subtitles or lyrics; URLs relative to the API root. */
    private fun playbackInfo(it: Map<String, Any?>, call: Call): Map<String, Any?> {
        val id = it.str("Id")!!
        val file = it.str("File") ?: return mapOf("MediaSources" to emptyList<Any>(), "ErrorCode" to "NoCompatibleStream")
        val info = files.obj(file)
        val kind = if (it.str("Type") == "Audio") "Audio" else "Videos"
        val container = info.str("Container")
        val streams = streamsOf(it) + it.list("Sidecars").mapIndexed { i, s ->
            val side = s.cast<Map<String, Any?>>()
            val ext = side.str("File")!!.substringAfterLast('.')
            val index = streamsOf(it).size + i
            mapOf("Type" to "Subtitle", "Codec" to ext, "Language" to side.str("Language"), "DisplayTitle" to side.str("Title"),
                "DisplayLanguage" to side.str("Title"), "IsExternal" to true, "DeliveryMethod" to "External", "Index" to index,
                "Path" to "/media/${side.str("File")}",
                "DeliveryUrl" to "/Videos/$id/$id/Subtitles/$index/0/Stream.$ext?api_key=${token(call)}")
        }
        // Every file is offered for direct play and direct stream only, with no transcoding URL,
        // whatever device profile the request carries; Emby and Jellyfin weigh that profile and
        // can offer a transcode instead.
        return mapOf(
            "PlaySessionId" to UUID.randomUUID().toString().replace("-", ""),
            "MediaSources" to listOf(mapOf(
                "Id" to id, "Name" to it.str("Name"), "Container" to container, "Path" to "/media/$file", "Protocol" to "File",
                "RunTimeTicks" to info["RunTimeTicks"], "Size" to resource(file).size, "SupportsDirectPlay" to true,
                "SupportsDirectStream" to true, "SupportsTranscoding" to false,
                "DirectStreamUrl" to "/$kind/$id/stream.$container?Static=true&MediaSourceId=$id&api_key=${token(call)}",
                "MediaStreams" to streams,
            )),
        )
    }

    private fun streamsOf(it: Map<String, Any?>): List<Map<String, Any?>> =
        it.str("File")?.let { f -> files.obj(f).list("Streams").mapIndexed { i, s -> s.cast<Map<String, Any?>>() + ("Index" to i) } }.orEmpty()

    /** Sessions/Playing[/Progress|/Stopped]: the position is kept; a stop near the end counts as played. */
    private fun report(data: Map<String, Any?>, stopped: Boolean) {
        val id = data.str("ItemId") ?: return
        val ticks = (data["PositionTicks"] as Number?)?.toLong() ?: 0L
        lastPlayed[id] = Instant.now()
        val runtime = byId[id]?.str("File")?.let { (files.obj(it)["RunTimeTicks"] as Number).toLong() } ?: Long.MAX_VALUE
        // Only the 90% end mark is applied; any earlier position is kept as a resume point however
        // close to the start it is, where Emby and Jellyfin also have a lower mark below which no
        // resume point is kept.
        if (stopped && ticks >= runtime * 9 / 10) {
            positions.remove(id)
            playCounts.merge(id, 1, Int::plus)
        } else {
            positions[id] = ticks
        }
    }

    private fun ratings(call: Call): List<Map<String, Any?>> =
        call.p("ids").orEmpty().split(',').filter { it.isNotEmpty() }.map { byId[it]?.obj("Ratings").orEmpty() }

    // ---- the app's own API ----

    private fun iplay(call: Call): NanoHTTPD.Response {
        val basic = "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray())
        if (call.session.headers["authorization"] != basic) {
            return envelope(401, "Unauthorized", null)
        }
        val p = call.path
        val playable = { root: String? -> (if (root == null || root == "0") items else descendants(root)).filter { it.str("File") != null } }
        val data: Any? = when {
            p == listOf("public") -> siteInfo("iplay").let { mapOf("id" to it["Id"], "name" to it["ServerName"], "version" to it["Version"]) }
            p == listOf("media", "albums") -> items.filter { it.str("Type") == "CollectionFolder" }.map {
                mapOf("id" to it.str("Id"), "siteId" to siteInfo("iplay")["Id"], "parentId" to null, "name" to it.str("Name"), "image" to images(it.str("Id")!!))
            }
            p == listOf("media", "search") -> {
                var list = playable(call.p("albumId"))
                call.p("keyword")?.let { k -> list = list.filter { it.str("Name")!!.contains(k, true) } }
                call.p("actorId")?.let { a -> list = list.filter { it.list("People").any { x -> x.cast<Map<String, Any?>>().str("Id") == a } } }
                if (call.p("favorite") == "true") list = list.filter { it.str("Id") in favourites }
                call.p("page")?.toInt()?.let { page -> list = list.drop(page * IPLAY_PAGE).take(IPLAY_PAGE) }
                list.map(::media)
            }
            p == listOf("media", "detail") && call.session.method == NanoHTTPD.Method.POST -> {
                val req: Map<String, Any?> = json.readValue(call.body ?: "{}", Map::class.java).cast()
                val id = req.str("mediaId")
                if (req["favorite"] == true) favourites.add(id) else favourites.remove(id)
                byId[id]?.let(::media)
            }
            p == listOf("media", "detail") -> byId[call.p("id")]?.let(::media)
            p.size == 4 && p[1] == "album" && p[3] == "count" -> playable(p[2]).size
            p.size == 3 && p[1] == "album" -> playable(p[2]).sortedByDescending { it.str("DateCreated") }.take(16).map(::media)
            p == listOf("media", "source") -> byId[call.p("id")]?.takeIf { it.str("File") != null }?.let {
                val kind = if (it.str("Type") == "Audio") "Audio" else "Videos"
                listOf(mapOf("name" to "Original", "url" to "/$kind/${it.str("Id")}/stream.${files.obj(it.str("File")!!).str("Container")}?Static=true"))
            }
            p == listOf("media", "similar") -> similar(call.p("id").orEmpty(), call).mapNotNull { byId[it.str("Id")]?.let(::media) }
            else -> null
        }
        return if (data == null) envelope(404, "Not found", null) else envelope(200, "OK", data)
    }

    private fun media(it: Map<String, Any?>): Map<String, Any?> {
        val id = it.str("Id")!!
        return mapOf(
            "id" to id, "siteId" to siteInfo("iplay")["Id"], "parentId" to it.str("ParentId"), "title" to it.str("Name"),
            "description" to it.str("Overview"),
            "duration" to it.str("File")?.let { f -> ((files.obj(f)["RunTimeTicks"] as Number).toLong() / TICKS_PER_SECOND).toString() },
            "tags" to it.list("Genres").map { g -> mapOf("name" to g) },
            "image" to images(id),
            "actors" to it.list("People").map { x ->
                val a = x.cast<Map<String, Any?>>()
                mapOf("id" to a.str("Id"), "name" to a.str("Name"), "description" to a.str("Role"), "sex" to null,
                    "avatar" to "$baseUrl/Items/${a.str("Id")}/Images/Primary")
            },
            "userData" to mapOf("favorite" to (id in favourites), "lastPlayTime" to (positions[id] ?: 0L)),
        )
    }

    private fun images(id: String) = mapOf(
        "backdrop" to "$baseUrl/Items/$id/Images/Backdrop", "primary" to "$baseUrl/Items/$id/Images/Primary", "logo" to null,
    )

    // The app's own API answers HTTP 200 and tells success by the envelope's code.
    private fun envelope(code: Int, message: String, data: Any?) =
        NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json",
            json.writeValueAsString(mapOf("code" to code, "message" to message, "data" to data)))

    // ---- files and images ----

    /** A file of the library, whole or the byte range asked for. */
    private fun stream(session: NanoHTTPD.IHTTPSession, name: String?): NanoHTTPD.Response {
        name ?: return status(NanoHTTPD.Response.Status.NOT_FOUND, "No such file")
        val bytes = resource(name)
        val mime = MIME[name.substringAfterLast('.')] ?: "application/octet-stream"
        val range = session.headers["range"]?.let { Regex("bytes=(\\d*)-(\\d*)").find(it) }
        if (range == null) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime, ByteArrayInputStream(bytes), bytes.size.toLong())
                .apply { addHeader("Accept-Ranges", "bytes") }
        }
        val (from, to) = range.destructured
        val start = from.toLongOrNull() ?: (bytes.size - to.toLong())
        val end = if (from.isEmpty() || to.isEmpty()) bytes.size - 1L else minOf(to.toLong(), bytes.size - 1L)
        val part = bytes.copyOfRange(start.toInt(), end.toInt() + 1)
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.PARTIAL_CONTENT, mime, ByteArrayInputStream(part), part.size.toLong())
            .apply { addHeader("Content-Range", "bytes $start-$end/${bytes.size}"); addHeader("Accept-Ranges", "bytes") }
    }

    /** A plain placeholder: one solid colour per item (from its id), shaped for the image type. */
    private fun image(id: String, type: String): NanoHTTPD.Response {
        // The picture's size comes only from the image type and the item's type, and query
        // parameters such as maxWidth or maxHeight are ignored, where Emby and Jellyfin scale the
        // image to them.
        val itemType = byId[id]?.str("Type")
        val (w, h) = when {
            type.equals("Primary", true) && itemType in SQUARE_TYPES -> 120 to 120
            type.equals("Primary", true) && itemType != "Episode" -> 100 to 150
            else -> 192 to 108
        }
        val hue = (id.hashCode() and 0xffff) / 65536f
        val rgb = java.awt.Color.HSBtoRGB(hue, 0.45f, if (type.equals("Primary", true)) 0.55f else 0.35f)
        val png = png(w, h, rgb)
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "image/png", ByteArrayInputStream(png), png.size.toLong())
    }

    private fun png(w: Int, h: Int, rgb: Int): ByteArray {
        val raw = ByteArray((w * 3 + 1) * h)
        for (y in 0 until h) for (x in 0 until w) {
            val o = y * (w * 3 + 1) + 1 + x * 3
            raw[o] = (rgb shr 16).toByte(); raw[o + 1] = (rgb shr 8).toByte(); raw[o + 2] = rgb.toByte()
        }
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, data: ByteArray) {
            out.write(ByteBuffer.allocate(4).putInt(data.size).array())
            val typed = type.toByteArray() + data
            out.write(typed)
            out.write(ByteBuffer.allocate(4).putInt(CRC32().apply { update(typed) }.value.toInt()).array())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
        val deflater = Deflater().apply { setInput(raw); finish() }
        val packed = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        while (!deflater.finished()) packed.write(buf, 0, deflater.deflate(buf))
        chunk("IDAT", packed.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    // ---- helpers ----

    private fun childrenOf(id: String) = items.filter { it.str("ParentId") == id }

    private fun descendants(id: String): List<Map<String, Any?>> = childrenOf(id).flatMap { listOf(it) + descendants(it.str("Id")!!) }

    private fun mediaType(it: Map<String, Any?>) = when {
        it.str("File") == null -> null
        it.str("Type") == "Audio" -> "Audio"
        else -> "Video"
    }

    private fun aspect(type: String) = when (type) {
        in SQUARE_TYPES -> 1.0
        "Episode" -> 16.0 / 9
        else -> 2.0 / 3
    }

    private fun tag(id: String) = Integer.toHexString(id.hashCode())

    private fun ok(body: Any?) = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", json.writeValueAsString(body))

    private fun status(status: NanoHTTPD.Response.Status, text: String) = NanoHTTPD.newFixedLengthResponse(status, "text/plain", text)

    private fun resource(name: String): ByteArray =
        MediaServer::class.java.getResourceAsStream("/mediaserver/$name")?.use { it.readBytes() } ?: error("No $name in the library")

    private companion object {
        const val TICKS_PER_SECOND = 10_000_000L
        const val IPLAY_PAGE = 26
        val VIDEO_TYPES = setOf("Movie", "Episode")
        val FILTERS = listOf("SearchTerm", "PersonIds", "Filters", "IncludeItemTypes", "MediaTypes", "Genres")
        val SQUARE_TYPES = setOf("MusicAlbum", "Audio", "CollectionFolder", "Person")
        val MIME = mapOf("mp4" to "video/mp4", "m4a" to "audio/mp4", "srt" to "application/x-subrip", "lrc" to "text/plain")

        @Suppress("UNCHECKED_CAST")
        fun <T> Any?.cast(): T = this as T
        fun Map<String, Any?>.str(key: String): String? = this[key]?.toString()
        fun Map<String, Any?>.obj(key: String): Map<String, Any?> = (this[key] as Map<String, Any?>?).orEmpty()
        fun Map<String, Any?>.list(key: String): List<Any?> = (this[key] as List<Any?>?).orEmpty()
    }
}
