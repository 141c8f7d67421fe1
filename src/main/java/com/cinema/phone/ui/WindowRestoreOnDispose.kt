/*
 * Acts as cleanup for a disposable effect and shows the system bars again on the given window. A
 * null window makes disposal do nothing.
 */
package com.cinema.phone.ui

import android.view.Window

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

class WindowRestoreOnDispose(private val window: Window?) : DisposableEffectResult {
    override fun dispose() {
        window?.let { win ->
            WindowCompat.getInsetsController(win, win.decorView).show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
