/*
 * Names a chapter by provider, provider-side id and chapter key, all required.
 */
package com.github.privavel.myhotpot.core.model

data class ContentChapterRef(
    val provider: String,
    val providerId: String,
    val chapterKey: String
)
