/*
 * The app's settings and login in SharedPreferences: server address (a setting, by default the
 * server on this machine), API key, token and username. A blank token means logged out.
 */
package com.cinema.phone.prefs

import android.content.Context
import retrofit2.HttpException

class TvPrefs(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun baseUrl(): String = prefs.getString(KEY_BASE_URL, null)?.takeIf { it.isNotBlank() } ?: DEFAULT_BASE_URL

    fun apiKey(): String? = prefs.getString(KEY_API_KEY, null)

    fun token(): String = prefs.getString(KEY_TOKEN, null).orEmpty()

    fun username(): String = prefs.getString(KEY_USERNAME, null).orEmpty()

    fun saveLogin(token: String, username: String) {
        prefs.edit().putString(KEY_TOKEN, token).putString(KEY_USERNAME, username).apply()
    }

    fun clearLogin() {
        prefs.edit().remove(KEY_TOKEN).remove(KEY_USERNAME).apply()
    }

    /** A 401 means the server no longer accepts the token, so the stored login is dropped. */
    fun forgetIfUnauthorized(e: Throwable) {
        if (e is HttpException && e.code() == 401) clearLogin()
    }

    companion object {
        const val NAME = "cinema_prefs"
        const val KEY_BASE_URL = "base_url"
        const val KEY_API_KEY = "api_key"
        const val KEY_TOKEN = "token"
        const val KEY_USERNAME = "username"
        const val DEFAULT_BASE_URL = "http://localhost:8080/"
    }
}
