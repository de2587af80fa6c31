package top.bravelix.app.iplay.api.cloud189;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import lombok.Setter;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.bravelix.app.iplay.ex.preferences.AdvancedPreferences;
import top.bravelix.app.iplay.ex.preferences.preference.Preference;

/**
 * The 189 cloud account, logged in through its web login box (open.e.189.cn), and its files through
 * the web site's file calls with the login's cookie. Calls block: run them off the main thread.
 */
@Setter
public class Cloud189Api {
    private static final Logger log = LoggerFactory.getLogger(Cloud189Api.class);

    // The hosts come from the advanced settings, whose defaults are the service's own.
    private final String CLOUD = setting(AdvancedPreferences::getCloud189Url, "https://cloud.189.cn");
    private final String OPEN = setting(AdvancedPreferences::getCloud189LoginUrl, "https://open.e.189.cn");
    /** The root folder of every account. */
    public static final String ROOT = "-11";

    String username;
    String password;
    /** The cookie header a login answered; file calls send it. */
    String cookie;

    private final List<Cookie> cookies = new ArrayList<>();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                    synchronized (cookies) {
                        for (Cookie c : list) {
                            cookies.removeIf(o -> o.name().equals(c.name()) && o.domain().equals(c.domain()));
                            cookies.add(c);
                        }
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> out = new ArrayList<>();
                    synchronized (cookies) {
                        for (Cookie c : cookies) if (c.matches(url)) out.add(c);
                    }
                    return out;
                }
            })
            .build();

    /**
     * Logs in and answers the cloud site's cookie header (it holds COOKIE_LOGIN_USER), or null when
     * the account was refused or the service could not be reached.
     */
    public String login(String username, String password) {
        try {
            // The portal redirects to the login box; its address carries the session (lt, reqId).
            HttpUrl box;
            try (Response r = client.newCall(new Request.Builder()
                    .url(CLOUD + "/api/portal/loginUrl.action?redirectURL=" + CLOUD + "/web/redirect.html").build()).execute()) {
                box = r.request().url();
            }
            String lt = box.queryParameter("lt");
            String reqId = box.queryParameter("reqId");
            if (lt == null || reqId == null) return null;

            JSONObject conf = post("/api/logbox/oauth2/appConf.do", new FormBody.Builder()
                    .add("version", "2.0").add("appKey", "cloud").build(), lt, reqId).getJSONObject("data");
            JSONObject encrypt = post("/api/logbox/config/encryptConf.do", new FormBody.Builder()
                    .add("appId", "cloud").build(), lt, reqId).getJSONObject("data");
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getMimeDecoder().decode(encrypt.getString("pubKey"))));
            String pre = encrypt.optString("pre", "{NRP}");

            JSONObject result = post("/api/logbox/oauth2/loginSubmit.do", new FormBody.Builder()
                    .add("appKey", "cloud")
                    .add("accountType", "01")
                    .add("userName", pre + rsaHex(key, username))
                    .add("password", pre + rsaHex(key, password))
                    .add("validateCode", "")
                    .add("captchaToken", "")
                    .add("returnUrl", conf.getString("returnUrl"))
                    .add("mailSuffix", "@189.cn")
                    .add("dynamicCheck", "FALSE")
                    .add("clientType", "1")
                    .add("cb_SaveName", "1")
                    .add("isOauth2", "false")
                    .add("state", "")
                    .add("paramId", conf.getString("paramId"))
                    .build(), lt, reqId);
            if (result.optInt("result", -1) != 0) {
                log.warn("189 login refused: {}", result.optString("msg"));
                return null;
            }
            // Following toUrl sets the cloud site's login cookies.
            HttpUrl cloud;
            try (Response r = client.newCall(new Request.Builder().url(result.getString("toUrl")).build()).execute()) {
                cloud = r.request().url();
            }
            StringBuilder header = new StringBuilder();
            for (Cookie c : client.cookieJar().loadForRequest(HttpUrl.get(CLOUD + "/"))) {
                if (header.length() > 0) header.append("; ");
                header.append(c.name()).append('=').append(c.value());
            }
            log.debug("189 login landed on {}", cloud.host());
            return header.indexOf("COOKIE_LOGIN_USER=") >= 0 ? header.toString() : null;
        } catch (Exception e) {
            log.warn("189 login failed", e);
            return null;
        }
    }

    /**
     * One folder's entries: {"folderList":[{"id","name"}],"fileList":[{"id","name","size"}]}.
     */
    public JSONObject listFiles(String folderId) throws Exception {
        return call(new Request.Builder().url(HttpUrl.get(CLOUD + "/api/open/file/listFiles.action").newBuilder()
                .addQueryParameter("folderId", folderId)
                .addQueryParameter("pageNum", "1")
                .addQueryParameter("pageSize", "1000").build())).getJSONObject("fileListAO");
    }

    /** A signed address the file can be fetched from without the cookie. */
    public String getFileDownloadUrl(String fileId) throws Exception {
        return call(new Request.Builder().url(HttpUrl.get(CLOUD + "/api/open/file/getFileDownloadUrl.action").newBuilder()
                .addQueryParameter("fileId", fileId).build())).getString("fileDownloadUrl");
    }

    /** Creates a folder and answers its id. */
    public String createFolder(String parentFolderId, String name) throws Exception {
        return call(new Request.Builder().url(CLOUD + "/api/open/file/createFolder.action")
                .post(new FormBody.Builder().add("parentFolderId", parentFolderId).add("folderName", name).build()))
                .getString("id");
    }

    /** Uploads content as the named file of a folder, replacing one of that name; answers its id. */
    public String uploadFile(String parentFolderId, String name, byte[] content) throws Exception {
        return call(new Request.Builder().url(HttpUrl.get(CLOUD + "/api/open/file/uploadFile.action").newBuilder()
                .addQueryParameter("parentFolderId", parentFolderId)
                .addQueryParameter("fileName", name)
                .addQueryParameter("opertype", "3").build())
                .post(RequestBody.create(content, MediaType.get("application/octet-stream")))).getString("id");
    }

    /** GET of an address (a download link). */
    public byte[] download(String url) throws IOException {
        try (Response r = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
            return r.body().bytes();
        }
    }

    // The web API answers JSON with res_code 0 on success.
    private JSONObject call(Request.Builder request) throws Exception {
        // The jar's cookies take the place of a set Cookie header, so the saved one goes into the jar.
        if (cookie != null) {
            seedCookies();
            request.header("Cookie", cookie);
        }
        try (Response r = client.newCall(request.header("Accept", "application/json").build()).execute()) {
            JSONObject json = new JSONObject(r.body().string());
            if (!r.isSuccessful() || json.optInt("res_code", -1) != 0) {
                throw new IOException("189 refused: HTTP " + r.code() + " " + json.optString("res_message"));
            }
            return json;
        }
    }

    private void seedCookies() {
        HttpUrl url = HttpUrl.get(CLOUD + "/");
        synchronized (cookies) {
            for (String pair : cookie.split(";")) {
                Cookie c = Cookie.parse(url, pair.trim());
                if (c != null && cookies.stream().noneMatch(o -> o.name().equals(c.name()))) cookies.add(c);
            }
        }
    }

    private static String setting(java.util.function.Function<AdvancedPreferences, Preference<String>> key, String fallback) {
        try {
            AdvancedPreferences prefs = KoinJavaComponent.getOrNull(AdvancedPreferences.class);
            String value = prefs == null ? null : key.apply(prefs).get();
            return value == null || value.isBlank() ? fallback : value.replaceAll("/+$", "");
        } catch (IllegalStateException e) {
            // Koin not started (a plain JVM caller): the service's own hosts.
            return fallback;
        }
    }

    private JSONObject post(String path, FormBody form, String lt, String reqId) throws Exception {
        Request request = new Request.Builder()
                .url(OPEN + path)
                .header("lt", lt)
                .header("reqId", reqId)
                .header("Referer", OPEN + "/")
                .post(form)
                .build();
        try (Response r = client.newCall(request).execute()) {
            if (!r.isSuccessful()) throw new IOException("HTTP " + r.code() + " from " + path);
            return new JSONObject(r.body().string());
        }
    }

    private static String rsaHex(PublicKey key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
