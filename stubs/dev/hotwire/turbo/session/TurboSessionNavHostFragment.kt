/*
 * Stand-in for the Turbo Android library's session host, which no registry serves here. It keeps
 * only what MainSessionNavHostFragment uses: on create it makes the session (its name and a
 * WebView), reads the path configuration asset, calls onSessionCreated() and loads startLocation;
 * its view is the session's WebView. It does not navigate between the registered destinations.
 */
package dev.hotwire.turbo.session

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import dev.hotwire.turbo.config.TurboPathConfiguration
import kotlin.reflect.KClass
import org.json.JSONObject

/**
 * Extends plain Fragment, whereas the library's class extends the Navigation component's
 * NavHostFragment.
 */
abstract class TurboSessionNavHostFragment : Fragment() {
    abstract val sessionName: String
    abstract val startLocation: String
    abstract val pathConfigurationLocation: TurboPathConfiguration.Location
    abstract val registeredActivities: List<KClass<out AppCompatActivity>>
    abstract val registeredFragments: List<KClass<out Fragment>>

    lateinit var session: TurboSession
        private set
    lateinit var pathConfiguration: JSONObject
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(requireContext()).apply { settings.javaScriptEnabled = true }
        session = TurboSession(sessionName, webView)
        // Parsed here into a bare JSONObject, while the library loads it into a
        // TurboPathConfiguration of rules and settings.
        pathConfiguration = requireContext().assets.open(pathConfigurationLocation.assetFilePath)
            .bufferedReader().use { JSONObject(it.readText()) }
        onSessionCreated()
        webView.loadUrl(startLocation)
    }

    open fun onSessionCreated() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        session.webView
}
