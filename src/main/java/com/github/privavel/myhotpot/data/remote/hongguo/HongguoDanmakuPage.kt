/*
 * Holds one page of danmaku items, its start and next millisecond offsets, and a total that
 * defaults to zero.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

import com.github.privavel.myhotpot.core.model.DanmakuItem

data class HongguoDanmakuPage(val items: List<DanmakuItem>, val startMs: Long, val nextMs: Long, val total: Long = 0)
