/*
 * Login body: the trimmed login and the password as typed.
 */
package com.cinema.phone.data

data class LoginRequest(val username: String, val password: String)
