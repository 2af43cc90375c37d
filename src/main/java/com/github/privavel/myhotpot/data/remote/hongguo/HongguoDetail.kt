/*
 * Pairs one Drama with its list of Chapter entries as a single detail result.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

import com.github.privavel.myhotpot.core.model.Chapter
import com.github.privavel.myhotpot.core.model.Drama

data class HongguoDetail(val drama: Drama, val chapters: List<Chapter>)
