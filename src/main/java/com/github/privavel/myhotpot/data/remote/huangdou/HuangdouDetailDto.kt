/*
 * Holds one drama's detail result: a core Drama model paired with its episode DTOs.
 */
package com.github.privavel.myhotpot.data.remote.huangdou

import com.github.privavel.myhotpot.core.model.Drama

data class HuangdouDetailDto(
    val drama: Drama,
    val episodes: List<HuangdouEpisodeDto>
)
