/*
 * Declares the fields a search result exposes; only favored can change.
 */
package com.syrato.ppssdk.presentation.search

interface SearchModel {
    var favored: Boolean
    val id: String
    val image: String?
    val name: String
    val info: String
    val price: String
}
