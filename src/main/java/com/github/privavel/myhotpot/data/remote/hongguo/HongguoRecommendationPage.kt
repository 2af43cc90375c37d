/*
 * Holds one page of recommended dramas, with nextOffset, sessionId and hasMore for the next
 * request.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

import com.github.privavel.myhotpot.core.model.Drama

data class HongguoRecommendationPage(
    val feed: HongguoFeed,
    val items: List<Drama>,
    val nextOffset: Int,
    val sessionId: String,
    val hasMore: Boolean,
)
