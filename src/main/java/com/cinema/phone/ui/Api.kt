/*
 * Shared ways to reach the server from the screens: a client with or without the stored login,
 * the login check, one Gson, and the Russian text shown for a failed call.
 */
package com.cinema.phone.ui

import android.content.Context
import com.cinema.phone.data.ApiClient
import com.cinema.phone.data.CinemaTvApi
import com.cinema.phone.prefs.TvPrefs
import com.google.gson.Gson
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

val gson = Gson()

/** A client without the user's token, for the public catalogue and login. */
fun anonymousApi(context: Context): CinemaTvApi {
    val prefs = TvPrefs(context)
    return ApiClient.create(prefs.baseUrl(), prefs.apiKey(), null)
}

/** A client that acts for the logged-in user. */
fun apiFor(context: Context): CinemaTvApi {
    val prefs = TvPrefs(context)
    return ApiClient.create(prefs.baseUrl(), prefs.apiKey(), prefs.token())
}

fun isLoggedIn(context: Context): Boolean = TvPrefs(context).token().isNotBlank()

fun describeError(e: Throwable): String = when {
    e is HttpException && e.code() == 401 -> "Неверный логин или пароль, либо сессия истекла"
    e is HttpException && e.code() == 404 -> "Не найдено на сервере"
    e is HttpException && e.code() >= 500 -> "Ошибка сервера (${e.code()}). Попробуйте позже"
    e is UnknownHostException -> "Сервер не найден. Проверьте адрес сервера"
    e is SocketTimeoutException -> "Сервер не отвечает. Попробуйте позже"
    e is IOException -> "Нет соединения с сервером"
    else -> "Не удалось загрузить данные"
}
