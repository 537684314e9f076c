package io.callador.mobile.scanner

/**
 * Publishes the host brand and the sign-in state to the wallpaper status store.
 */
internal class ScannerHostBrandSync(
    private val brand: HostBrand,
    private val signedIn: Boolean,
    private val userFullName: String?,
    private val serverHost: String?,
    private val activity: ScannerActivity,
) {
    fun run() {
        // The brand is published on every run, signed in or not.
        WallpaperStatus.store.setBrand(brand.displayName, brand.primaryColor)

        if (signedIn) {
            // activity.resumed is read now, so the store gets the foreground state as of this run.
            WallpaperStatus.store.signedIn(
                userFullName,
                serverHost,
                activity.resumed,
            )
        } else {
            WallpaperStatus.store.signedOutIfSignedIn()
        }
    }
}
