/*
 * Runs a suspending block on Dispatchers.Default and returns its result to the caller.
 */
package com.github.privavel.myhotpot.data.remote.huangguo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun <T> onComputation(block: suspend () -> T): T =
    withContext(Dispatchers.Default) { block() }
