/*
 * An immutable record of a feed key, a scene string and a display name.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

data class HongguoFeed(val key: String, val scene: String, val displayName: String)
