/*
 * Stand-in for the Turbo Android library's session (see TurboSessionNavHostFragment): its name and
 * the WebView that shows it.
 */
package dev.hotwire.turbo.session

import android.webkit.WebView

class TurboSession(val sessionName: String, val webView: WebView)
