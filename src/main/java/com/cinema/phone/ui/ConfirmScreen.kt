/*
 * Confirms a TV's login session, named by the qr id from ScanScreen, for the logged-in user and
 * says whether that worked; «Готово» calls onDone.
 */
package com.cinema.phone.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cinema.phone.ui.components.CinemaButton
import com.cinema.phone.ui.theme.CinemaColors
import com.cinema.phone.ui.theme.CinemaType

@Composable
fun ConfirmScreen(qrId: String, onDone: () -> Unit) {
    val context = LocalContext.current
    var status by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(qrId) {
        status = try {
            if (apiFor(context).confirmQr(qrId).success) "Вход на ТВ подтверждён." else "Сервер не подтвердил вход."
        } catch (e: Exception) {
            describeError(e)
        }
    }
    Column(
        Modifier.fillMaxSize().padding(start = 16.dp, top = 24.dp, end = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("ВХОД НА ТВ", style = CinemaType.screenTitle.copy(fontSize = 26.sp, lineHeight = 32.sp), color = CinemaColors.Text100)
        val text = status
        if (text == null) CircularProgressIndicator(color = CinemaColors.Accent)
        else Text(text, style = CinemaType.hint, color = CinemaColors.Text82)
        CinemaButton("Готово", onDone)
    }
}
