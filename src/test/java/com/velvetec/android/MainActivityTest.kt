/*
 * Starts MainActivity under Robolectric and checks the session's first page, its user agent, the
 * bridge object, bridge messages reaching the host's log, and a notification location being
 * loaded. Each test first clears the cached database, so the new application opens its own.
 */
package com.velvetec.android

import android.content.Intent
import android.util.Log
import android.webkit.WebView
import au.com.fivegoodfriends.fivegoodfriends.R
import com.velvetec.android.fragments.MainSessionNavHostFragment
import model.Company
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetDatabase()

    /**
     * The default intent carries no extras, so only the host's own first page is loaded.
     */
    private fun start(intent: Intent = Intent(context, MainActivity::class.java)): MainSessionNavHostFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        return activity.supportFragmentManager.findFragmentById(R.id.main_session) as MainSessionNavHostFragment
    }

    @Test
    fun sessionLoadsStoredCompanySchedule() {
        // The company must be stored before start, so the first page is expected to be its base
        // URL joined with care/schedule.
        storeCompany(context, Company("c1", "Care", "https://care.example", null, null, null))
        val host = start()
        val webView = shadowOf(host.session.webView)

        assertEquals("https://care.example/care/schedule", webView.lastLoadedUrl)
        // A fresh WebView gives the default agent string, which the session's agent is expected to
        // end with, after the app's own prefix.
        val defaultAgent = WebView(context).settings.userAgentString
        assertEquals("Care.Companion. for Android 3.1.7 (244) $defaultAgent", host.session.webView.settings.userAgentString)
        // assertSame needs the very instance the host keeps, registered under the name Android
        // that page scripts call.
        assertSame(host.bridgeInterface, webView.getJavascriptInterface("Android"))
    }

    @Test
    fun sessionWithoutCompanyLoadsPlaceholder() {
        // With no stored company, the first page is expected to be a fixed placeholder address
        // rather than one built from a company.
        assertEquals("https://app-placeholder.example/session/new", shadowOf(start().session.webView).lastLoadedUrl)
    }

    @Test
    fun bridgeMessageReachesEventsObserver() {
        start().bridgeInterface.postMessage("visit-updated")
        // The message is posted to the main thread, so the looper must run before the host's
        // observer logs it at debug level.
        await {
            ShadowLog.getLogsForTag("MainSessionNavHostFragment")
                .any { it.type == Log.DEBUG && it.msg == "Event: visit-updated" }
        }
    }

    @Test
    fun notificationLocationIsVisited() {
        val location = "https://care.example/care/notifications/12"
        // The extra's key is written out rather than taken from the constant, so changing the
        // constant's value fails this test.
        val intent = Intent(context, MainActivity::class.java)
            .putExtra("com.velvetec.android.MainActivity.extra.notification_location", location)
        // MainActivity loads the location after the host's own start, so it is expected as the
        // last URL the session loaded.
        assertEquals(location, shadowOf(start(intent).session.webView).lastLoadedUrl)
    }
}
