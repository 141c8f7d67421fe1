/*
 * Generic API result flag; it stays false when the field is absent.
 */
package com.cinema.phone.data

data class SuccessResponse(val success: Boolean = false)
