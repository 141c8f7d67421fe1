/*
 * Renders the phone's account screen. It shows the login status, the server address and the app
 * version, then offers either a logout button or a login and password form, depending on whether a
 * session exists. Its state lives in remembered Compose variables, and a successful login or a
 * logout flips loggedIn, which recomposes the screen into the other branch. Network calls run in
 * the composable's coroutine scope, and credentials are written to TvPrefs before the UI state
 * changes. The QR-login and back actions come from the caller and are available in both states.
 */
package com.cinema.phone.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.cinema.phone.data.ApiClient
import com.cinema.phone.data.CinemaTvApi
import com.cinema.phone.data.LoginRequest
import com.cinema.phone.prefs.TvPrefs
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(onBack: () -> Unit, onScanQr: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val prefs = remember { TvPrefs(context) }
    var login by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Seeded from isLoggedIn on first composition only; after that it changes only through the
    // login and logout handlers below.
    var loggedIn by remember { mutableStateOf(isLoggedIn(context)) }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Аккаунт", style = MaterialTheme.typography.headlineSmall)
        val appVersion =
            remember {
                // Computed once per composition lifetime; runCatching turns any failure from the
                // package manager into null, which the version line replaces with fallback text.
                runCatching {
                        context.packageManager.getPackageInfo(context.packageName, 0).versionName
                    }
                    .getOrNull()
            }
        // The username and server address are read from prefs on every recomposition, so they show
        // whatever the handlers last saved.
        Text(
            "Статус входа: ${if (loggedIn) "вход выполнен, ${prefs.username()}" else "не выполнен"}",
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            "Сервер: ${prefs.baseUrl()}",
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            "Версия приложения: ${appVersion ?: "неизвестна"}",
            style = MaterialTheme.typography.bodyMedium,
        )

        if (loggedIn) {
            OutlinedButton(
                onClick = {
                    val token = prefs.token()
                    prefs.clearLogin()
                    Favorites.clear()
                    loggedIn = false
                    scope.launch {
                        // Any failure of the server-side logout is discarded, because the local
                        // session is already gone either way.
                        runCatching {
                            apiWithToken(context, token).logout()
                        }
                    }
                },
            ) {
                Text("Выйти")
            }
        } else {
            Text(
                "Войдите, чтобы сохранять прогресс и избранное, или подтвердите вход на ТВ по QR-коду.",
                style = MaterialTheme.typography.bodyMedium,
            )
            OutlinedTextField(
                value = login,
                onValueChange = { login = it },
                label = { Text("Логин") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Пароль") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth(),
            )
            message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = {
                    if (login.isBlank() || password.isBlank()) {
                        message = "Введите логин и пароль"
                        return@Button
                    }
                    busy = true
                    scope.launch {
                        try {
                            val api = anonymousApi(context)
                            // The login is trimmed but the password is sent exactly as typed.
                            val res = api.login(LoginRequest(login.trim(), password))
                            // When the response carries no user, the trimmed login from the form
                            // is stored as the username.
                            prefs.saveLogin(res.token, res.user?.username ?: login.trim())
                            Favorites.syncInBackground()
                            loggedIn = true
                            // The password is cleared only on success, so it stays in the field
                            // for a retry after a failed attempt.
                            password = ""
                            message = null
                        } catch (e: Exception) {
                            // Any exception from the request or from saving ends here, and its
                            // description appears in red above the button.
                            message = describeError(e)
                        } finally {
                            busy = false
                        }
                    }
                },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Войти")
            }
        }

        // Shown in both states, so a logged-in user can still confirm a TV login by QR code.
        Button(
            onClick = onScanQr,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Войти по QR-коду")
        }
        OutlinedButton(onClick = onBack) {
            Text("Назад")
        }
    }
}

/**
 * Builds a client from the stored server address and API key with an explicit token; TvPrefs is
 * created at each call, so the values are read at that moment.
 */
private fun apiWithToken(context: Context, token: String): CinemaTvApi =
    ApiClient.create(
        TvPrefs(context).baseUrl(),
        TvPrefs(context).apiKey(),
        token,
    )
