/*
 * Holds a welcome announcement's text, button labels, display flags and version; its id may be
 * null.
 */
package com.github.privavel.myhotpot.data.remote.github

data class WelcomeAnnouncement(
    val id: String?,
    val title: String,
    val content: String,
    val forced: Boolean,
    val showEveryTime: Boolean,
    val confirmText: String,
    val cancelText: String,
    val showCancel: Boolean,
    val version: Int,
)
