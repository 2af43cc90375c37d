/*
 * Holds nullable sync content and an optional remote id, which defaults to null.
 */
package com.github.privavel.myhotpot.data.remote.sync

data class SyncRemotePayload(
    val content: String?,
    val remoteId: String? = null,
)
