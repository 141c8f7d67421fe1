/*
 * Gson-mapped reply to QR creation; absent fields keep empty-string or null defaults, which
 * QrLogin.start then replaces.
 */
package com.cinema.phone.data

import com.google.gson.annotations.SerializedName

data class QrCreateResponse(
    @SerializedName("qr_id") val qrId: String = "",
    @SerializedName("confirm_url") val confirmUrl: String = "",
    @SerializedName("expires_in") val expiresIn: Int? = null,
    @SerializedName("poll_interval") val pollInterval: Int? = null
)
