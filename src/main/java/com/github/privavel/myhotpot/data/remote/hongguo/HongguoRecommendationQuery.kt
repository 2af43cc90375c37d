/*
 * Request parameters for a recommendation feed; by default offset is 0, sessionId is empty and no
 * seen drama ids are given.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

import com.github.privavel.myhotpot.core.model.DramaId

data class HongguoRecommendationQuery(
    val feed: HongguoFeed,
    val offset: Int = 0,
    val sessionId: String = "",
    val seen: List<DramaId> = emptyList(),
)
