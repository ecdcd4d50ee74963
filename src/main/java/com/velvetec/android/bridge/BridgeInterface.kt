/*
 * Forwards page-script messages to MainViewModel.events.
 */
package com.velvetec.android.bridge

import android.webkit.JavascriptInterface
import com.velvetec.android.viewmodels.MainViewModel
import dev.hotwire.turbo.session.TurboSession

/**
 * The object that page scripts of the session reach as "Android".
 */
class BridgeInterface(private val session: TurboSession, private val viewModel: MainViewModel) {
    /** Runs on a WebView thread, so the message is posted to the main thread's events. */
    @JavascriptInterface
    fun postMessage(message: String) {
        // postValue keeps only the latest pending value, so when several messages arrive before
        // the main thread runs, observers see only the last.
        viewModel.events.postValue(message)
    }
}
