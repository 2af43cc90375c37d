/*
 * Adapts an OkHttp call into a cancellation handler that cancels it and ignores the cause.
 */
package com.github.privavel.myhotpot.data.remote.huangguo

import okhttp3.Call

internal class HuangguoCallCancellation(
    private val call: Call,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        call.cancel()
    }
}
