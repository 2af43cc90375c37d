/*
 * Runs a suspending block on the Default dispatcher and returns its result.
 */
package com.github.privavel.myhotpot.data.remote.huangdou

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun <T> runComputation(block: suspend () -> T): T = withContext(Dispatchers.Default) {
    block()
}
