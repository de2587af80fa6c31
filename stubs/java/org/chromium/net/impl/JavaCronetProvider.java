/*
 * Unlike Cronet's own Java fallback, the request here keeps no state machine: start,
 * followRedirect and read may be called at any time, where Cronet throws IllegalStateException for
 * a call out of turn, such as a second start.
 */
package org.chromium.net.impl;

import android.content.Context;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import org.chromium.net.BidirectionalStream;
import org.chromium.net.CronetEngine;
import org.chromium.net.CronetProvider;
import org.chromium.net.ExperimentalBidirectionalStream;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.RequestFinishedInfo;
import org.chromium.net.UploadDataProvider;
import org.chromium.net.UrlRequest;

/**
 * Stand-in for Cronet's Java fallback provider (org.chromium.net:cronet-fallback, which no registry
 * here serves; Cronet's native engine has no build for the JVM). CronetProvider finds it by this
 * class name; its engine runs UrlRequests over HttpURLConnection: redirects are offered to the
 * callback, the body is read in the chunks the caller asks for, and every callback runs on the
 * caller's executor. Uploads and bidirectional streams are not supported.
 */
public class JavaCronetProvider extends CronetProvider {
    public JavaCronetProvider(Context context) {
        super(context);
    }

    @Override
    public CronetEngine.Builder createBuilder() {
        return new ExperimentalCronetEngine.Builder(new CronetEngineBuilderImpl(mContext) {
            @Override
            public ExperimentalCronetEngine build() {
                return new Engine(getUserAgent());
            }
        });
    }

    @Override
    public String getName() {
        return PROVIDER_NAME_FALLBACK;
    }

    @Override
    public String getVersion() {
        // This is fixed, as is getVersionString's, where Cronet's provider and engine report the
        // version of their build.
        return "stand-in";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    private static final class Engine extends CronetEngineBase {
        private final String userAgent;
        private final ExecutorService network = Executors.newCachedThreadPool();

        Engine(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        protected ExperimentalUrlRequest createRequest(String url, UrlRequest.Callback callback, Executor executor,
                int priority, Collection<Object> annotations, boolean disableCache, boolean disableConnectionMigration,
                boolean allowDirectExecutor, boolean trafficStatsTagSet, int trafficStatsTag, boolean trafficStatsUidSet,
                int trafficStatsUid, RequestFinishedInfo.Listener listener, int idempotency, long networkHandle,
                String method, ArrayList<Map.Entry<String, String>> headers, UploadDataProvider upload,
                Executor uploadExecutor, byte[] body, ByteBuffer bodyBuffer, String proxy) {
            return new Request(url, method, headers, callback, executor, network, userAgent);
        }

        @Override
        protected ExperimentalBidirectionalStream createBidirectionalStream(String url, BidirectionalStream.Callback callback,
                Executor executor, String method, List<Map.Entry<String, String>> headers, int priority,
                boolean delayHeaders, Collection<Object> annotations, boolean tagSet, int tag, boolean uidSet, int uid,
                long networkHandle) {
            throw new UnsupportedOperationException("bidirectional streams");
        }

        @Override
        public org.chromium.net.ExperimentalBidirectionalStream.Builder newBidirectionalStreamBuilder(String url,
                BidirectionalStream.Callback callback, Executor executor) {
            throw new UnsupportedOperationException("bidirectional streams");
        }

        @Override
        public String getVersionString() {
            return "Cronet/stand-in";
        }

        @Override
        public void shutdown() {
            network.shutdown();
        }

        @Override
        public void startNetLogToFile(String fileName, boolean logAll) {
        }

        @Override
        public void stopNetLog() {
        }

        @Override
        public byte[] getGlobalMetricsDeltas() {
            return new byte[0];
        }

        @Override
        public URLConnection openConnection(URL url) throws IOException {
            return url.openConnection();
        }

        @Override
        public URLStreamHandlerFactory createURLStreamHandlerFactory() {
            return null;
        }
    }

    private static final class Request extends ExperimentalUrlRequest {
        private final List<String> urlChain = new ArrayList<>();
        private final String method;
        private final List<Map.Entry<String, String>> headers;
        private final UrlRequest.Callback callback;
        private final Executor executor;
        private final ExecutorService network;
        private final String userAgent;
        private volatile HttpURLConnection connection;
        private volatile InputStream body;
        private volatile UrlResponseInfoImpl info;
        private volatile String redirect;
        private volatile boolean done;

        Request(String url, String method, List<Map.Entry<String, String>> headers, UrlRequest.Callback callback,
                Executor executor, ExecutorService network, String userAgent) {
            urlChain.add(url);
            this.method = method == null ? "GET" : method;
            this.headers = headers == null ? List.of() : headers;
            this.callback = callback;
            this.executor = executor;
            this.network = network;
            this.userAgent = userAgent;
        }

        @Override
        public void start() {
            network.execute(() -> connect(urlChain.get(urlChain.size() - 1)));
        }

        private void connect(String url) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setInstanceFollowRedirects(false);
                c.setRequestMethod(method);
                if (userAgent != null) c.setRequestProperty("User-Agent", userAgent);
                for (Map.Entry<String, String> header : headers) c.setRequestProperty(header.getKey(), header.getValue());
                connection = c;
                int code = c.getResponseCode();
                List<Map.Entry<String, String>> responseHeaders = new ArrayList<>();
                c.getHeaderFields().forEach((key, values) -> {
                    if (key != null) values.forEach(v -> responseHeaders.add(new AbstractMap.SimpleImmutableEntry<>(key, v)));
                });
                info = new UrlResponseInfoImpl(new ArrayList<>(urlChain), code, c.getResponseMessage(), responseHeaders,
                        false, "http/1.1", "", 0);
                String location = c.getHeaderField("Location");
                if (code >= 300 && code < 400 && location != null) {
                    redirect = new URL(new URL(url), location).toString();
                    post(() -> callback.onRedirectReceived(this, info, redirect));
                    return;
                }
                body = code >= 400 ? c.getErrorStream() : c.getInputStream();
                post(() -> callback.onResponseStarted(this, info));
            } catch (IOException e) {
                fail(e);
            }
        }

        @Override
        public void followRedirect() {
            urlChain.add(redirect);
            connection.disconnect();
            start();
        }

        @Override
        public void read(ByteBuffer buffer) {
            network.execute(() -> {
                try {
                    // With no room left in the buffer, this reads nothing and still calls
                    // onReadCompleted, where Cronet's read throws IllegalArgumentException for a
                    // full buffer.
                    byte[] chunk = new byte[buffer.remaining()];
                    int count = body == null ? -1 : body.read(chunk);
                    if (count < 0) {
                        done = true;
                        connection.disconnect();
                        post(() -> callback.onSucceeded(this, info));
                    } else {
                        buffer.put(chunk, 0, count);
                        post(() -> callback.onReadCompleted(this, info, buffer));
                    }
                } catch (IOException e) {
                    fail(e);
                }
            });
        }

        @Override
        public void cancel() {
            if (done) return;
            done = true;
            if (connection != null) connection.disconnect();
            post(() -> callback.onCanceled(this, info));
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public void getStatus(UrlRequest.StatusListener listener) {
            post(() -> listener.onStatus(done ? UrlRequest.Status.INVALID : UrlRequest.Status.IDLE));
        }

        private void fail(IOException e) {
            done = true;
            post(() -> callback.onFailed(this, info, new CronetExceptionImpl(e.getMessage(), e)));
        }

        private void post(CheckedCallback body) {
            executor.execute(() -> {
                try {
                    body.run();
                } catch (Exception e) {
                    // A callback that throws ends here in onCanceled, where Cronet fails the
                    // request and hands onFailed a CallbackException wrapping what was thrown.
                    cancel();
                }
            });
        }
    }

    private interface CheckedCallback {
        void run() throws Exception;
    }
}
