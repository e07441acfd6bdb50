/*
 * Caches each media file's duration in the default SharedPreferences as "mm:ss", keyed by
 * "key_video_duration_" plus the path string passed in. getVideoDuration answers from the cache.
 * On a miss it starts an asynchronous MediaPlayer preparation and returns "" right away. The
 * onPrepared callback later formats and stores the duration and releases the player, so a later
 * call for the same path returns the value.
 */
package sollebex.nikunj.karasava.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import sollebex.nikunj.karasava.util.Constants;

public class VideoDataManager implements Constants {
    /**
     * filename is used both as part of the cache key and as the path opened by putVideoDuration,
     * so the same file reached through two different path strings is measured and cached twice.
     */
    public static String getVideoDuration(Context context, String filename) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        String videoData = sharedPreferences.getString("key_video_duration_"
                + filename, null);
        if (videoData == null) {
            putVideoDuration(context, filename);
            // A miss always returns "" on this call. Until preparation completes, every further
            // call starts another measurement.
            videoData = "";
        }
        return videoData;
    }

    private static void putVideoDuration(final Context context,
                                         final String filePath) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        File file = new File(filePath);
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        // If the file cannot be opened or prepared, nothing is stored, the player is released, and
        // every later call retries and returns "".
        try {
            mediaPlayer.setDataSource(file.getPath());
            // prepareAsync returns at once. The duration only becomes known in onPrepared, which
            // runs after this method has returned.
            mediaPlayer.prepareAsync();
            mediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The duration in ms is split into minutes and seconds, dropping whole
                            // hours. For example, 3725000 ms is 3725 s: second = 3725 - 62*60 = 5
                            // and minute = 62 - 1*60 = 2, so the stored text is "02:05".
                            int second = (mp.getDuration() / 1000)
                                    - ((mp.getDuration() / 1000) / 60) * 60;
                            int minute = ((mp.getDuration() / 1000) / 60)
                                    - (((mp.getDuration() / 1000) / 60) / 60 * 60);

                            SharedPreferences.Editor editor = preferences
                                    .edit();
                            editor.putString(
                                    "key_video_duration_" + filePath,
                                    String.format(Locale.US, "%02d:%02d", minute,
                                            second));
                            editor.apply();
                            mp.release();
                        }
                    });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled. Nothing is stored, so the next
                    // lookup for this path starts again.
                    mp.release();
                    return true;
                }
            });
        } catch (IOException e) {
            mediaPlayer.release();
            e.printStackTrace();
        }
    }
}
