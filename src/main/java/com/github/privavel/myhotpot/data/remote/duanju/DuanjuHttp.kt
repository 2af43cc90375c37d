/*
 * Sends one site-source HTTP request through OkHttp and returns the raw response bytes.
 * DuanjuHttp.execute builds the body, then the headers, then the OkHttp request. It runs the call
 * on the IO dispatcher, bridging OkHttp's callback into a cancellable coroutine. Failures surface
 * as MyHotpotFailure.InvalidPayload or MyHotpotFailure.Network, with messages that name the
 * source's displayName.
 */
package com.github.privavel.myhotpot.data.remote.duanju

import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import java.io.IOException
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import unnamed.AppDispatchers
import unnamed.BodyReader
import unnamed.HeaderSets
import unnamed.UriParser

class DuanjuHttp(
    private val client: OkHttpClient,
    private val dispatchers: AppDispatchers,
) {
    suspend fun execute(request: DuanjuRequest): DuanjuResponse {
        val url = UriParser.parse(request.url)
            ?: throw MyHotpotFailure.InvalidPayload("${request.source.displayName}站源地址无效")
        val method = request.method.uppercase(Locale.ROOT).ifBlank { "GET" }
        // A form is encoded only when it is non-empty and no raw body is given, so an explicit
        // body always wins. For example, the form a to "b c" becomes the text a=b+c.
        val encodedForm = request.form.takeUnless { it.isEmpty() || request.body != null }
            ?.entries?.joinToString("&") { (key, value) ->
                "${URLEncoder.encode(key, Charsets.UTF_8)}=${URLEncoder.encode(value, Charsets.UTF_8)}"
            }?.toRequestBody(FORM_MEDIA_TYPE)
        // The raw body takes its media type from the caller's Content-Type header, matched
        // case-insensitively. If that header is absent or does not parse, it falls back to
        // application/octet-stream.
        val explicitBody = request.body?.let { bytes ->
            val contentType = request.headers.entries
                .firstOrNull { it.key.equals("Content-Type", ignoreCase = true) }
                ?.value?.trim()?.toMediaTypeOrNull() ?: OCTET_MEDIA_TYPE
            bytes.toRequestBody(contentType)
        }
        val body = explicitBody ?: encodedForm

        // Defaults are put first and caller headers last. A caller header with exactly the same
        // name therefore replaces the default, including the form Content-Type.
        val headers = buildMap<String, String> {
            put(
                "User-Agent",
                request.agent
                    ?: request.source.userAgent
                    ?: "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36",
            )
            put("Accept-Language", "zh-CN,zh;q=0.9")
            put("Accept", "*/*")
            request.referer?.takeIf(String::isNotBlank)?.let { put("Referer", it) }
            if (encodedForm != null) put("Content-Type", "application/x-www-form-urlencoded")
            // Host and Content-Length are left to OkHttp
            request.headers.forEach { (name, value) ->
                if (!name.equals("Host", ignoreCase = true) &&
                    !name.equals("Content-Length", ignoreCase = true)
                ) put(name, value)
            }
        }
        // Only the headers of the normalized result are copied onto the request. The raw map is
        // not used after this.
        val filtered = HeaderSets.normalize(headers)

        val requestBuilder = Request.Builder().url(url.toString())
        filtered.headers.forEach { (name, value) -> requestBuilder.header(name, value) }
        // GET ignores any body. POST without a body gets an empty body typed as application/json.
        // Other methods pass the body as built, which may be null.
        when (method) {
            "GET" -> requestBuilder.get()
            "POST" -> requestBuilder.post(body ?: ByteArray(0).toRequestBody(EMPTY_MEDIA_TYPE))
            else -> requestBuilder.method(method, body)
        }
        // A timeoutMs makes a derived client with that whole-call timeout for this request only.
        // Otherwise the shared client is used unchanged.
        val httpClient = request.timeoutMs?.let {
            client.newBuilder()
                .callTimeout(it.toLong(), TimeUnit.MILLISECONDS)
                .build()
        } ?: client
        // After the call, any MyHotpotFailure is rethrown unchanged. A bare IOException is wrapped
        // as a network failure. Everything else, including coroutine cancellation, is rethrown as
        // it is.
        return runCatching {
            withContext(dispatchers.io) {
                suspendCancellableCoroutine { continuation ->
                    val call = httpClient.newCall(requestBuilder.build())
                    // Cancelling the coroutine cancels the in-flight OkHttp call.
                    continuation.invokeOnCancellation { call.cancel() }
                    call.enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            // The isActive checks stop a late callback from resuming a
                            // continuation that was already cancelled.
                            if (continuation.isActive) {
                                continuation.resumeWithException(
                                    MyHotpotFailure.Network(
                                        "${request.source.displayName}网络连接失败",
                                        e,
                                    ),
                                )
                            }
                        }

                        override fun onResponse(call: Call, response: Response) {
                            runCatching {
                                // The body is read before the status is checked, so error
                                // responses are size-limited too. Closing the response via use
                                // happens on every path.
                                response.use { current ->
                                    val bytes = current.body?.source()?.let { source ->
                                        BodyReader.readAtMost(source, MAX_BODY_BYTES)
                                            ?: throw MyHotpotFailure.InvalidPayload("${request.source.displayName}返回内容过大")
                                    } ?: ByteArray(0)
                                    // The third argument is true only for 408, 429 or status 500
                                    // and above. For example, a 404 gives false and a 503 gives
                                    // true.
                                    if (current.code !in 200..299) {
                                        throw MyHotpotFailure.Network(
                                            "${request.source.displayName}接口暂不可用（HTTP ${current.code}）",
                                            null, current.code == 408 || current.code == 429 || current.code >= 500,
                                        )
                                    }
                                    if (continuation.isActive) continuation.resume(DuanjuResponse(bytes))
                                }
                            }.onFailure {
                                // Read errors, oversize bodies and status failures all end up here
                                // as exceptions.
                                if (continuation.isActive) continuation.resumeWithException(it)
                            }
                        }
                    })
                }
            }
        }.getOrElse { cause ->
            when (cause) {
                is MyHotpotFailure -> throw cause
                is IOException -> throw MyHotpotFailure.Network("${request.source.displayName}网络连接失败", cause)
                else -> throw cause
            }
        }
    }

    private companion object {
        /**
         * This is 8 MiB, that is 8 × 1024 × 1024 = 8,388,608 bytes. readAtMost returning null is
         * treated as exceeding it.
         */
        const val MAX_BODY_BYTES = 8L * 1024L * 1024L
        val FORM_MEDIA_TYPE = "application/x-www-form-urlencoded".toMediaType()
        val OCTET_MEDIA_TYPE = "application/octet-stream".toMediaType()
        val EMPTY_MEDIA_TYPE = "application/json".toMediaType()
    }
}
