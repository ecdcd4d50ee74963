/*
 * Sets the layout that holds the session host and, when the starting intent carries a notification
 * location, loads that URL in the host's session WebView.
 */
package com.velvetec.android

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import au.com.fivegoodfriends.fivegoodfriends.R
import com.velvetec.android.fragments.MainSessionNavHostFragment

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // A tapped notification opens the session at the notification's location.
        intent.getStringExtra(EXTRA_NOTIFICATION_LOCATION)?.let { location ->
            val host = supportFragmentManager.findFragmentById(R.id.main_session) as MainSessionNavHostFragment
            host.session.webView.loadUrl(location)
        }
    }

    companion object {
        /**
         * MainActivityTest and MessagingServiceTest write out this key's text, so changing it
         * makes them fail.
         */
        const val EXTRA_NOTIFICATION_LOCATION = "com.velvetec.android.MainActivity.extra.notification_location"
    }
}
