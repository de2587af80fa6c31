/*
 * Stand-in for the 189 cloud, which can't be had here: its web login box (the RSA-encrypted
 * account, then a cookie on the cloud site) and the file calls Cloud189FileProvider makes (list a
 * folder, download link, make a folder, upload), over a folder on this machine, for tests and the
 * start. It serves both hosts Cloud189Api names; the advanced settings point the app at it. Folder
 * and file ids are their paths under the folder, hex-encoded; the root is -11.
 */
package stubs.drives

import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import org.json.JSONArray
import org.json.JSONObject

class Cloud189StandIn(
    private val root: File,
    private val username: String,
    private val password: String,
    port: Int = 0,
) : NanoHTTPD("127.0.0.1", port) {
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
    private val boxes = ConcurrentHashMap.newKeySet<String>()
    private val tickets = ConcurrentHashMap.newKeySet<String>()
    private val sessions = ConcurrentHashMap.newKeySet<String>()

    val url: String get() = "http://127.0.0.1:$listeningPort"

    override fun serve(session: IHTTPSession): Response {
        val query = session.parameters.mapValues { it.value.firstOrNull().orEmpty() }
        return when (session.uri) {
            // The portal sends the browser to a login box of its own (lt, reqId).
            "/api/portal/loginUrl.action" -> {
                val lt = UUID.randomUUID().toString()
                boxes += lt
                redirect("$url/api/logbox/oauth2/unifyAccountLogin.do?appKey=cloud&lt=$lt&reqId=${UUID.randomUUID()}")
            }
            "/api/logbox/oauth2/unifyAccountLogin.do" -> newFixedLengthResponse(Response.Status.OK, "text/html", "<html>login</html>")
            "/api/logbox/oauth2/appConf.do" -> inBox(session) {
                JSONObject().put("result", "0").put("data", JSONObject()
                    .put("returnUrl", "$url/api/portal/callbackUnify.do").put("paramId", UUID.randomUUID().toString()))
            }
            "/api/logbox/config/encryptConf.do" -> inBox(session) {
                JSONObject().put("result", 0).put("data", JSONObject()
                    .put("pubKey", Base64.getEncoder().encodeToString(keys.public.encoded)).put("pre", "{NRP}"))
            }
            "/api/logbox/oauth2/loginSubmit.do" -> inBox(session) {
                val form = session.parameters.mapValues { it.value.firstOrNull().orEmpty() }
                if (decrypt(form["userName"]) == username && decrypt(form["password"]) == password) {
                    val ticket = UUID.randomUUID().toString()
                    tickets += ticket
                    JSONObject().put("result", 0).put("msg", "ok").put("toUrl", "$url/api/portal/callbackUnify.do?ticket=$ticket")
                } else {
                    JSONObject().put("result", -2).put("msg", "wrong account or password")
                }
            }
            "/api/portal/callbackUnify.do" -> if (tickets.remove(query["ticket"])) {
                val id = UUID.randomUUID().toString()
                sessions += id
                newFixedLengthResponse(Response.Status.OK, "text/html", "<html>cloud</html>").apply {
                    addHeader("Set-Cookie", "COOKIE_LOGIN_USER=$id; Path=/")
                }
            } else redirect("$url/api/portal/loginUrl.action")
            // The download link is signed by its address alone, as the service's are.
            "/downloadFile.action" -> {
                val file = file(query["fileId"])
                if (file?.isFile == true) newFixedLengthResponse(Response.Status.OK, "application/octet-stream", file.inputStream(), file.length())
                else newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "")
            }
            else -> files(session, query)
        }
    }

    private fun files(session: IHTTPSession, query: Map<String, String>): Response {
        val cookie = session.headers["cookie"].orEmpty().split(';').map { it.trim() }
            .firstOrNull { it.startsWith("COOKIE_LOGIN_USER=") }?.substringAfter('=')
        if (cookie !in sessions) return json(Response.Status.BAD_REQUEST, JSONObject().put("res_code", "InvalidSessionKey"))
        val answer = when (session.uri) {
            "/api/open/file/listFiles.action" -> {
                val folder = file(query["folderId"])?.takeIf { it.isDirectory } ?: return notFound()
                val (dirs, files) = folder.listFiles().orEmpty().sortedBy { it.name }.partition { it.isDirectory }
                JSONObject().put("fileListAO", JSONObject()
                    .put("count", dirs.size + files.size)
                    .put("folderList", JSONArray(dirs.map { JSONObject().put("id", id(it)).put("name", it.name) }))
                    .put("fileList", JSONArray(files.map { JSONObject().put("id", id(it)).put("name", it.name).put("size", it.length()) })))
            }
            "/api/open/file/getFileDownloadUrl.action" -> {
                val file = file(query["fileId"])?.takeIf { it.isFile } ?: return notFound()
                JSONObject().put("fileDownloadUrl", "$url/downloadFile.action?fileId=${id(file)}")
            }
            "/api/open/file/createFolder.action" -> {
                session.parseBody(HashMap())
                val form = session.parameters.mapValues { it.value.firstOrNull().orEmpty() }
                val parent = file(form["parentFolderId"])?.takeIf { it.isDirectory } ?: return notFound()
                val folder = File(parent, form["folderName"].orEmpty()).apply { mkdirs() }
                JSONObject().put("id", id(folder)).put("name", folder.name)
            }
            "/api/open/file/uploadFile.action" -> {
                val parent = file(query["parentFolderId"])?.takeIf { it.isDirectory } ?: return notFound()
                val file = File(parent, query["fileName"].orEmpty())
                file.writeBytes(body(session))
                JSONObject().put("id", id(file)).put("name", file.name).put("size", file.length())
            }
            else -> return notFound()
        }
        return json(Response.Status.OK, answer.put("res_code", 0).put("res_message", "成功"))
    }

    // The login box's calls are forms; the whole body is read before answering.
    private fun inBox(session: IHTTPSession, answer: () -> JSONObject): Response {
        session.parseBody(HashMap())
        return if (session.headers["lt"] in boxes) json(Response.Status.OK, answer())
        else json(Response.Status.FORBIDDEN, JSONObject().put("result", -1).put("msg", "no login box"))
    }

    private fun decrypt(value: String?): String? = runCatching {
        val hex = value!!.removePrefix("{NRP}")
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, keys.private) }
        String(cipher.doFinal(hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()))
    }.getOrNull()

    private fun id(file: File): String = file.relativeTo(root).path.toByteArray().joinToString("") { "%02x".format(it) }

    private fun file(id: String?): File? = when {
        id == null -> null
        id == "-11" -> root
        else -> runCatching { File(root, String(id.chunked(2).map { it.toInt(16).toByte() }.toByteArray())) }.getOrNull()
    }

    private fun notFound() = json(Response.Status.NOT_FOUND, JSONObject().put("res_code", "FileNotFound"))

    private fun redirect(to: String) = newFixedLengthResponse(Response.Status.FOUND, "text/html", "").apply { addHeader("Location", to) }

    private fun json(status: Response.Status, body: JSONObject) = newFixedLengthResponse(status, "application/json", body.toString())
}
