package android.app.wallpaper;

/**
 * For the host only: Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which the
 * SDK 35 jar lacks, so the shadow can't load without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
