/*
 * Supplies the request identity by copying only the user and session ids out of the stored
 * profile.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

import unnamed.PreferencesStore

class HongguoProfileProvider(
    private val preferencesStore: PreferencesStore,
) : HongguoProfileSource {
    /**
     * Reads storage on every call, so no profile is cached here.
     */
    override suspend fun current(): HongguoRequestProfile {
        val profile = preferencesStore.readProfile()
        return HongguoRequestProfile(
            userId = profile.userId,
            sessionId = profile.sessionId,
        )
    }
}
