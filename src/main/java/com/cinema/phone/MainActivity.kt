/*
 * The app's start: loads the saved favourites, then shows the app in its theme.
 */
package com.cinema.phone

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.cinema.phone.ui.CinemaPhoneApp
import com.cinema.phone.ui.Favorites
import com.cinema.phone.ui.theme.CinemaTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Favorites.init(this)
        setContent { CinemaTheme { CinemaPhoneApp() } }
    }
}
