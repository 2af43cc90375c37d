/*
 * Groups a list of HongguoFeed entries under one library key and display name.
 */
package com.github.privavel.myhotpot.data.remote.hongguo

data class HongguoLibraryFeed(val key: String, val displayName: String, val remoteFeeds: List<HongguoFeed>)
