/*
 * Gson-mapped list of the ids the server keeps as the user's favourites.
 */
package com.cinema.phone.data

import com.google.gson.annotations.SerializedName

data class FavoritesResponse(@SerializedName("movie_ids") val movieIds: List<Int> = emptyList())
