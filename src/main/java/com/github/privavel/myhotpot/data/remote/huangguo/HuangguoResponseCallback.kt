/*
 * Bridges OkHttp's asynchronous Callback into a cancellable coroutine continuation that yields an
 * HttpResult holding the status code, the body bytes and the response's request URL. Transport
 * failures resume with the IOException. Each response is closed through use, and any error raised
 * while reading it, including an oversized body, resumes the continuation with that error. Every
 * resume is guarded by isActive.
 */
package com.github.privavel.myhotpot.data.remote.huangguo

import com.github.privavel.myhotpot.core.model.MyHotpotFailure
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import unnamed.readLimited
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class HuangguoResponseCallback(
    private val continuation: CancellableContinuation<HuangguoRemoteClient.HttpResult>,
) : Callback {
    override fun onFailure(
        call: Call,
        e: IOException,
    ) {
        // Only resumes while the continuation is still active, so a cancelled or completed one is
        // never resumed.
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(
        call: Call,
        response: Response,
    ) {
        // runCatching turns read errors and the oversize failure into an exceptional resume, so
        // they are not thrown out of onResponse.
        runCatching {
            response.use { current ->
                val body = current.body
                // A missing body still resumes normally, with an empty byte array.
                if (body == null) {
                    if (continuation.isActive) {
                        continuation.resume(
                            HuangguoRemoteClient.HttpResult(current.code, ByteArray(0), current.request.url.toString()),
                        )
                    }
                } else {
                    // The body is read up to 20 MiB; null means the limit was exceeded.
                    val bytes = body.source().readLimited(20971520L)
                        ?: throw MyHotpotFailure.InvalidPayload("黄果接口响应过大")
                    if (continuation.isActive) {
                        continuation.resume(
                            HuangguoRemoteClient.HttpResult(current.code, bytes, current.request.url.toString()),
                        )
                    }
                }
            }
        }.onFailure { error ->
            if (continuation.isActive) {
                continuation.resumeWithException(error)
            }
        }
    }
}
