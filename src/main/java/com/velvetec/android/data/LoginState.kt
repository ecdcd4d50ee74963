/*
 * Writes an integer under current_state in the package-named preferences file; apply saves
 * asynchronously.
 */
package com.velvetec.android.data

import android.content.Context

/**
 * The current login state, kept in the app's preferences.
 */
object LoginState {
    fun setCurrentState(context: Context, state: Int) {
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
            .edit().putInt("current_state", state).apply()
    }
}
