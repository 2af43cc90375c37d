/*
 * Holds an optional duration in milliseconds and a list of media variants.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

data class HongguoMediaModel(val durationMs: Long?, val variants: List<HongguoMediaVariant>)
