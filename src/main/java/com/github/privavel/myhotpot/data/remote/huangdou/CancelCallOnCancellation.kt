/*
 * Cancellation handler that cancels the wrapped OkHttp call, whatever error it receives.
 */
package com.github.privavel.myhotpot.data.remote.huangdou

import okhttp3.Call

internal class CancelCallOnCancellation(private val call: Call) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        call.cancel()
    }
}
