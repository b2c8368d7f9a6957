/*
 * Plays raw sound resources through one shared MediaPlayer while the sound setting is on. Each
 * playback first releases the previous player, so only one sound plays at a time. The player
 * releases itself when playback completes. Playback starts only while the process is foreground or
 * visible.
 */
package ada.Addons;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaPlayer;

import app.RootActivity;
import app.WeatherApp;
import app.ResourceIds;
import app.cities.Settings;

public class SoundPlayer {
    /**
     * volatile, so the completion callback and callers on other threads see the latest player
     * reference.
     */
    private volatile static MediaPlayer player = null;

    public static void playClickSound() {
        SoundPlayer.playSound(ResourceIds.getRawId(WeatherApp.getActivity(), "sound_click"));
    }

    public static void playSound(int resId) {
        try {

            RootActivity activity = WeatherApp.getActivity();
            if (activity != null) {
                if (Settings.isSoundEnabled(activity)) {
                    playResource(activity, resId);
                }
            }

        } catch (Exception | OutOfMemoryError e) {
        }
    }

    public static void releasePlayer() {
        try {

            if (player != null) {
                // The player is stopped only when playing or looping, then always reset and
                // released.
                if (player.isPlaying() || player.isLooping())
                    player.stop();

                player.reset();
                player.release();
                player = null;
            }

        } catch (Exception | OutOfMemoryError e) {
        }
    }

    public static void playResource(final Context context, int resId) {
        // make sure to release mp
        releasePlayer();

        try {

            ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(appProcessInfo);

            // The importance is read from getMyMemoryState for this process.
            boolean foregroundOrVisible = (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) || (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);

            // pass the resourceId to create the mediaPlayer
            player = MediaPlayer.create(context, resId);

            if (player != null) {
                // When the process is neither foreground nor visible, the player is still created
                // but never started. It stays held until the next releasePlayer call.
                if (foregroundOrVisible) {
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            releasePlayer();
                        }
                    });

                    // start it
                    player.start();
                }
            }

        } catch (Exception | OutOfMemoryError e) {
        }
    }
}
