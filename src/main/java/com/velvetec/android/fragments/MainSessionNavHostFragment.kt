/*
 * Hosts the Turbo web session named "main", which starts at the stored company's schedule page and
 * has a JavaScript bridge wired into its WebView. onAttach resolves startLocation from the company
 * repository. onSessionCreated attaches BridgeInterface with the activity-scoped MainViewModel and
 * prefixes the user agent, and onViewCreated logs the view model's events. Because startLocation
 * is lateinit, it has to be assigned in onAttach before anything reads it.
 */
package com.velvetec.android.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.velvetec.android.LookoutApplication
import com.velvetec.android.bridge.BridgeInterface
import com.velvetec.android.viewmodels.CallbackObserver
import com.velvetec.android.viewmodels.MainViewModel
import dev.hotwire.turbo.config.TurboPathConfiguration
import dev.hotwire.turbo.session.TurboSessionNavHostFragment
import kotlin.reflect.KClass

class MainSessionNavHostFragment : TurboSessionNavHostFragment() {
    override lateinit var startLocation: String
    override val sessionName = "main"
    lateinit var bridgeInterface: BridgeInterface

    /**
     * Scoped to the activity, so every fragment that asks for it the same way shares one
     * MainViewModel, and the factory takes both repositories from LookoutApplication.
     */
    private val viewModel: MainViewModel by activityViewModels {
        val application = requireActivity().application as LookoutApplication
        MainViewModel.Factory(application.companyRepository, application.userRepository)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val app = requireActivity().application as LookoutApplication
        val company = app.companyRepository.getCompany()

        // With no stored company, the session starts at a fixed placeholder URL instead of
        // care/schedule.
        startLocation = company?.buildUrl("care/schedule") ?: "https://app-placeholder.example/session/new"
        Log.d(MainSessionNavHostFragment::class.simpleName, "Session: ${company?.baseUrl ?: "null"}")
    }
    override val pathConfigurationLocation
        get() = TurboPathConfiguration.Location(
            assetFilePath = "json/configuration.json"
        )
    override val registeredActivities: List<KClass<out AppCompatActivity>>
        get() = emptyList()

    override val registeredFragments: List<KClass<out Fragment>>
        get() = listOf(
            WebFragment::class,
            NativeScreenFragment::class,
            NativeDetailFragment::class,
            WebModalFragment::class,
            WebHomeFragment::class
        )

    override fun onSessionCreated() {
        super.onSessionCreated()

        // A new bridge is built for each created session and exposed to page JavaScript as the
        // global object Android.
        bridgeInterface = BridgeInterface(session, viewModel)
        session.webView.run {
            addJavascriptInterface(bridgeInterface, "Android")
        }

        // The app name and version are prepended to the WebView's default user agent, and the
        // default text is kept after them.
        session.webView.settings.userAgentString =
            "Care.Companion. for Android 3.1.7 (244) ${session.webView.settings.userAgentString}"
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val events = viewModel.events
        // The observer only logs each event, and it is tied to viewLifecycleOwner so that it stops
        // with the fragment's view.
        events.observe(viewLifecycleOwner, CallbackObserver({ event ->
            Log.d(MainSessionNavHostFragment::class.simpleName, "Event: $event")
        }, events))
    }
    companion object {
        const val DEFAULT_MODE = 0
    }
}
