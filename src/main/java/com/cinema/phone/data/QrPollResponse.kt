/*
 * Gson-mapped poll reply; awaitToken accepts only status "confirmed" with a non-blank token.
 */
package com.cinema.phone.data

import com.google.gson.annotations.SerializedName

data class QrPollResponse(
    val status: String = "",
    val token: String? = null,
    @SerializedName("token_type") val tokenType: String? = null
)
