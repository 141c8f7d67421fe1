/*
 * Gson-mapped login reply: the bearer token and, when the server sends it, the user.
 */
package com.cinema.phone.data

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    val token: String = "",
    @SerializedName("token_type") val tokenType: String? = null,
    val user: TvUser? = null
)

data class TvUser(val id: Int = 0, val username: String = "")
