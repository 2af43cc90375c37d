/*
 * Holds one page of dramas from a ranking board, with its page count and optional update text.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

import com.github.privavel.myhotpot.core.model.Drama

data class HongguoRankingPage(
    val board: HongguoRankingBoard,
    val page: Int,
    val items: List<Drama>,
    val totalPages: Int,
    val updatedText: String? = null,
) {
    /**
     * For example, page 2 of 3 gives true, while page 3 of 3, or any page past the total, gives
     * false.
     */
    val hasMore: Boolean
        get() = page < totalPages
}
