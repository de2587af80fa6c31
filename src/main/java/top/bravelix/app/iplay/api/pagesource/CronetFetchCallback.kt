/*
 * Gathers one Cronet response into holders owned by the caller and releases a waiting caller
 * through the latch. Redirects are followed, body chunks are appended to responseBody, and on
 * success the status and UTF-8 body become a JSON string in result. Success, failure and cancel
 * each count the latch down once, and only success writes result.
 */
package top.bravelix.app.iplay.api.pagesource

import com.fasterxml.jackson.databind.ObjectMapper
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

internal class CronetFetchCallback(
    private val statusCode: Ref.IntRef,
    private val responseBody: ByteArrayOutputStream,
    private val result: Ref.ObjectRef<String>,
    private val mapper: ObjectMapper,
    private val latch: CountDownLatch,
    private val url: String
) : UrlRequest.Callback() {
    override fun onRedirectReceived(
        request: UrlRequest,
        info: UrlResponseInfo,
        newLocationUrl: String
    ) {
        request.followRedirect()
    }

    override fun onResponseStarted(request: UrlRequest, info: UrlResponseInfo) {
        statusCode.element = info.httpStatusCode
        request.read(ByteBuffer.allocateDirect(32768))
    }

    override fun onReadCompleted(request: UrlRequest, info: UrlResponseInfo, byteBuffer: ByteBuffer) {
        // After a read of 1000 bytes, flip sets position 0 and limit 1000, so exactly those bytes
        // are copied; clear then readies the same buffer for the next read.
        byteBuffer.flip()
        val data = ByteArray(byteBuffer.remaining())
        byteBuffer.get(data)
        responseBody.write(data)
        byteBuffer.clear()
        request.read(byteBuffer)
    }

    override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo) {
        statusCode.element = info.httpStatusCode
        // ok is true only for 200 to 299, so 204 gives true and 404 false, with the body still
        // included.
        result.element = mapper.writeValueAsString(
            mapOf(
                "ok" to (statusCode.element in 200..299),
                "status" to statusCode.element,
                "text" to responseBody.toString(StandardCharsets.UTF_8.name())
            )
        )
        latch.countDown()
    }

    override fun onFailed(request: UrlRequest, info: UrlResponseInfo?, error: CronetException) {
        PageSourceRuntime.PageSourceCronetFetch.log.warn("Cronet fetch failed url=$url error=${error.message}")
        latch.countDown()
    }

    override fun onCanceled(request: UrlRequest, info: UrlResponseInfo?) {
        latch.countDown()
    }
}
