/*
 * Holds one parsed episode: its number, its title and a VIP flag that is null when unknown.
 */
package com.github.privavel.myhotpot.data.remote.huangdou

data class HuangdouEpisodeDto(
    val sequence: Int,
    val title: String,
    val vip: Boolean?,
)
