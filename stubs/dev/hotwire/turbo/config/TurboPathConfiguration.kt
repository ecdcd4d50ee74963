/*
 * Stand-in for the Turbo Android library's path configuration (see TurboSessionNavHostFragment):
 * only where the configuration is read from.
 */
package dev.hotwire.turbo.config

class TurboPathConfiguration {
    /**
     * Holds only an asset path, while the library's Location can also take a remote file URL.
     */
    class Location(val assetFilePath: String)
}
