/*
 * One entry of the player's queue. title is the movie's title; subtitle is the movie title plus,
 * for an episode, its code such as "S01E02".
 */
package com.cinema.phone.data

data class PlayItem(
    val trackId: Int,
    val movieId: Int,
    val title: String,
    val posterUrl: String?,
    val subtitle: String,
    val videoUrl: String
)
