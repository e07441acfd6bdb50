/*
 * Robolectric test of the playlist screen reached from a playing player: it builds the player on
 * the middle of three files in one folder, taps the player's playlist button, and builds the
 * requested playlist screen itself from the recorded intent. It rotates that screen with the
 * rotation setting on, then checks the rows list that folder's files in order with only the
 * playing file marked. Tapping the third row must change the player's title and move the mark. The
 * two controllers are fields so the @After method can destroy whichever were built, even when an
 * assertion fails midway.
 */
package sollebex.nikunj.karasava;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import sollebex.nikunj.karasava.activity.PlayerActivity;
import sollebex.nikunj.karasava.activity.PlaylistActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private ActivityController<PlayerActivity> player;
    private ActivityController<PlaylistActivity> playlist;

    @After
    public void destroy() {
        if (playlist != null) {
            playlist.destroy();
        }
        if (player != null) {
            player.destroy();
        }
    }

    /**
     * Builds a fresh row through the adapter (no recycled view), so the result does not depend on
     * which rows the ListView has laid out.
     */
    private static String name(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.file_name)).getText().toString();
    }

    private static int mark(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Robolectric's drawable shadow gives the resource id the background was inflated from, so
        // it can be compared with R.drawable ids.
        return shadowOf(row.findViewById(R.id.file_image).getBackground()).getCreatedFromResId();
    }

    @Test
    public void playlistButtonListsTheFolderMarksThePlayingFileAndTapPlaysAnother() throws Exception {
        TestMedia.grantPermissions();
        File[] files = {TestMedia.add("Movies/Trip/", "a.mp4", 125000),
                TestMedia.add("Movies/Trip/", "b.mp4", 60000), TestMedia.add("Movies/Trip/", "c.mp3", 90000)};
        // A file in a second folder; the count of 3 below shows the playlist holds only the
        // playing file's folder.
        TestMedia.add("Movies/Else/", "d.mp4", 30000);
        // The key_file_path extra makes b.mp4, index 1, the playing file.
        player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                        .putExtra("key_file_path", files[1].getPath())).setup();
        shadowOf(Looper.getMainLooper()).idle();

        player.get().findViewById(R.id.playlist).performClick();
        // Robolectric only records the intent and launches nothing, so the playlist activity is
        // built from this intent by hand.
        Intent started = shadowOf(player.get()).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), started.getComponent().getClassName());
        // Stored before the playlist is built, so the screen sees rotation turned on when it is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_screen_orientation", true).apply();
        playlist = Robolectric.buildActivity(PlaylistActivity.class, started).setup();
        // Turned with screen rotation on, the screen stays, with its rows.
        Configuration landscape = new Configuration(playlist.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        playlist.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playlist.get().isFinishing());

        ListView list = playlist.get().findViewById(R.id.list_view);
        // Three rows for a, b and c from Trip; the audio file c.mp3 is listed too.
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(files[i].getName(), name(list, i));
            // Only index 1, the file handed to the player, shows the "on" icon.
            assertEquals(i == 1 ? R.drawable.ic_playlist_on : R.drawable.ic_playlist_off, mark(list, i));
        }

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The title of the same player instance built above now shows c.mp3.
        assertEquals(files[2].getName(), ((TextView) player.get().findViewById(R.id.title)).getText().toString());
        // Rows are rebuilt, so the mark has moved from row 1 to row 2.
        assertEquals(R.drawable.ic_playlist_off, mark(list, 1));
        assertEquals(R.drawable.ic_playlist_on, mark(list, 2));
    }
}
