/*
 * Builds and fully starts MainActivity under Robolectric, then prints the application class and
 * the URL the session's WebView last loaded, without asserting anything.
 */
package com.velvetec.android

import au.com.fivegoodfriends.fivegoodfriends.R
import com.velvetec.android.fragments.MainSessionNavHostFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the app under Robolectric: MainActivity with the manifest's application. Not a test. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        // setup() takes the activity through create, start and resume, so the session host exists
        // when it is looked up.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.main_session) as MainSessionNavHostFragment
        println("${activity.application.javaClass.name} started; the session loaded ${shadowOf(host.session.webView).lastLoadedUrl}")
    }
}
