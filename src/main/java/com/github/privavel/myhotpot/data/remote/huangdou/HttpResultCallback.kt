/*
 * Bridges an OkHttp asynchronous callback to a cancellable coroutine continuation. It resumes the
 * continuation with an HttpResult of status code and body bytes, or with the thrown error. Every
 * resume is guarded by isActive, so a continuation that is no longer active is not resumed.
 */
package com.github.privavel.myhotpot.data.remote.huangdou

import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import unnamed.readLimited
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class HttpResultCallback(
    private val continuation: CancellableContinuation<HuangdouRemoteClient.HttpResult>,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        if (continuation.isActive) continuation.resumeWithException(e)
    }

    override fun onResponse(call: Call, response: Response) {
        // Any failure while reading resumes the continuation exceptionally, including the
        // InvalidPayload thrown when readLimited returns null. A missing body becomes an empty
        // array.
        runCatching {
            response.use {
                // Bodies above 20 MiB are rejected
                val bytes = it.body?.let { body ->
                    body.source().readLimited(20L * 1024 * 1024)
                        ?: throw MyHotpotFailure.InvalidPayload("黄豆接口响应过大")
                } ?: ByteArray(0)
                if (continuation.isActive) continuation.resume(HuangdouRemoteClient.HttpResult(it.code, bytes))
            }
        }.onFailure { error ->
            if (continuation.isActive) continuation.resumeWithException(error)
        }
    }

}
