/*
 * Starts the app's main activities under Robolectric and works through their lists, menus, drawer
 * and dialogs as a user would. It then checks rows, preferences, files on disk and started
 * intents. Files come from TestMedia.add, which gives each file a duration for ShadowMediaPlayer,
 * as playable does. The helpers find views by walking the view tree, tap rows by position, and
 * press dialog buttons on fragments found by their string tags. Each step ends with idle, so
 * queued main-looper work runs before the next assertion. Each started activity is destroyed after
 * the test, and MainFragment's static fields are reset.
 */
package sollebex.nikunj.karasava;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.StaleDataException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.CircleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sollebex.nikunj.karasava.activity.MainActivity;
import sollebex.nikunj.karasava.activity.NavMainActivity;
import sollebex.nikunj.karasava.activity.PlayerActivity;
import sollebex.nikunj.karasava.activity.SettingsActivity;
import sollebex.nikunj.karasava.dialog.PlusOneDialogFragment;
import sollebex.nikunj.karasava.fragment.MainFragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screens' jobs (JOBS.md 1 to 9, 16, 18), each started as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    /**
     * Every start adds its controller here so tearDown can destroy it; a test that destroys one
     * early removes it from the list first.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
        // These statics outlive each test, so they are set back to false and null before the next
        // test starts.
        MainFragment.fromnav = false;
        MainFragment.name = null;
    }

    @Test
    public void launcherListsTheFolderOfAVideo() throws Exception {
        TestMedia.grantPermissions();
        File video = TestMedia.add("Movies/Trip/", "clip.mp4", 125000);
        // The launcher activity lists folders, not files, so its one row is the video's parent
        // directory.
        ListView list = start(NavMainActivity.class).findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(video.getParentFile(), list.getAdapter().getItem(0));
    }

    @Test
    public void launcherStaysOpenWithItsRowsWhenTurnedWithScreenRotationOn() throws Exception {
        TestMedia.grantPermissions();
        TestMedia.add("Movies/Trip/", "clip.mp4", 125000);
        prefs().edit().putBoolean("key_screen_orientation", true).apply();
        start(NavMainActivity.class);
        ActivityController<?> controller = controllers.get(0);
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange may recreate the activity, and get() returns whichever instance is
        // current, so the checks read the live one.
        controller.configurationChange(landscape);
        idle();
        assertFalse(controller.get().isFinishing());
        assertEquals(Collections.singletonList("Trip"), names(controller.get()));
    }

    @Test
    public void launcherAsksForPermissionsThenReloadsOrFinishes() throws Exception {
        // No permissions have been granted yet, so the list starts empty and the grant dialog
        // shows.
        Activity activity = start(NavMainActivity.class);
        assertEquals(Collections.emptyList(), names(activity));
        // The file is added only after the first, empty load, so seeing it later proves that the
        // grant made the list reload.
        TestMedia.add("Movies/Trip/", "clip.mp4", 125000);

        // OK on the grant dialog asks for both permissions at once, with request code 2.
        press(dialog(activity, R.string.permission_grant), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The shadow does not answer permission requests, so the result is delivered by hand, with
        // the permissions granted first so that the reload can read the files.
        TestMedia.grantPermissions();
        activity.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("Trip", names(activity).get(0));
        assertNull(dialog(activity, R.string.error));

        // One denial shows the error dialog and leaves the activity open until that dialog's OK is
        // pressed.
        activity.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(activity.isFinishing());
        press(dialog(activity, R.string.error), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rootListsMediaFoldersWithCountsButHiddenOnlyWhenAskedAndNeverRingtones() throws Exception {
        TestMedia.grantPermissions();
        // a.mp4 and b.mp3 share Trip, so audio counts toward its items; .secret starts with a dot,
        // and Ringtones and Notifications must never be listed.
        TestMedia.add("Movies/Trip/", "a.mp4", 125000);
        TestMedia.add("Movies/Trip/", "b.mp3", 60000);
        TestMedia.add("Movies/.secret/", "c.mp4", 125000);
        TestMedia.add("Music/Songs/", "d.mp3", 60000);
        TestMedia.add("Music/Ringtones/", "e.mp3", 60000);
        TestMedia.add("Music/Notifications/", "f.mp3", 60000);
        Activity activity = start(NavMainActivity.class);
        assertEquals("Video Player", activity.getTitle().toString());
        assertEquals(asList("Trip", "Songs"), names(activity));
        assertEquals("2 items", text(row(activity, 0), R.id.file_size));
        assertEquals("1 items", text(row(activity, 1), R.id.file_size));

        // With hidden folders on, .secret shows, ahead of Trip.
        prefs().edit().putBoolean("key_hidden_folder", true).commit();
        // The reload item rebuilds the list with the new setting.
        menu(activity, R.id.action_reload);
        assertEquals(asList(".secret", "Trip", "Songs"), names(activity));

        // With music files off, the audio-only Songs folder drops out and Trip counts only its
        // video, giving 1 items.
        prefs().edit().putBoolean("key_music_file", false).commit();
        menu(activity, R.id.action_reload);
        assertEquals(asList(".secret", "Trip"), names(activity));
        assertEquals("1 items", text(row(activity, 1), R.id.file_size));
    }

    @Test
    public void rootAndAudioFilterListOnlyVideoFoldersWhenAudioIsRefused() throws Exception {
        TestMedia.grantPermissions();
        TestMedia.add("Movies/Trip/", "a.mp4", 125000);
        TestMedia.add("Music/Songs/", "d.mp3", 60000);
        // Puts a provider that throws on every audio query in place of the media one; the list
        // must still show the video folder, and the audio filter must show an empty list rather
        // than fail.
        ShadowContentResolver.registerProviderInternal("media", new VideoOnlyMedia());
        Activity activity = start(NavMainActivity.class);
        assertEquals(asList("Trip"), names(activity));
        drawer(activity, R.string.nav_audio);
        assertEquals(Collections.emptyList(), names(activity));
    }

    @Test
    public void mainActivityListsTheFoldersWithItsOptionsMenu() throws Exception {
        TestMedia.grantPermissions();
        TestMedia.add("Movies/Trip/", "a.mp4", 125000);
        Activity activity = start(MainActivity.class);
        assertEquals(asList("Trip"), names(activity));

        TestMedia.add("Music/Songs/", "b.mp3", 60000);
        menu(activity, R.id.action_reload);
        assertEquals(asList("Trip", "Songs"), names(activity));
        // pickShade stores the chosen shade, and the status bar takes that colour made darker by
        // CircleView.shiftColorDown.
        int color = pickShade(activity);
        assertEquals(color, prefs().getInt("key_color_type_1", 0));
        assertEquals(CircleView.shiftColorDown(color), activity.getWindow().getStatusBarColor());
        menu(activity, R.id.action_settings);
        // started takes the next started activity off the queue, so each call checks one start.
        assertEquals(SettingsActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void drawerFiltersFoldersAndOpensSettingsAndStoreLinks() throws Exception {
        TestMedia.grantPermissions();
        TestMedia.add("Movies/Trip/", "a.mp4", 125000);
        TestMedia.add("Movies/Mixed/", "b.mp4", 125000);
        TestMedia.add("Movies/Mixed/", "c.mp3", 60000);
        TestMedia.add("Music/Songs/", "d.mp3", 60000);
        Activity activity = start(NavMainActivity.class);

        // Mixed holds both a video and an audio file, so it appears under both the video and the
        // audio filter.
        drawer(activity, R.string.nav_video);
        assertEquals(asList("Mixed", "Trip"), names(activity));
        drawer(activity, R.string.nav_audio);
        assertEquals(asList("Mixed", "Songs"), names(activity));
        drawer(activity, R.string.nav_all);
        assertEquals(asList("Mixed", "Trip", "Songs"), names(activity));

        drawer(activity, R.string.action_settings);
        assertEquals(SettingsActivity.class.getName(), started(activity).getComponent().getClassName());
        drawer(activity, R.string.nav_rate);
        // The rate item opens a VIEW intent on the store details page for this package, and the
        // apps item opens the store's developer page.
        assertTrue(viewed(activity).endsWith("details?id=" + activity.getPackageName()));
        drawer(activity, R.string.nav_apps);
        assertTrue(viewed(activity).startsWith("https://play.google.com/store/apps/developer?id="));
    }

    @Test
    public void folderShowsItsFilesAndPlaysOneAndBackLeavesOnlyOnASecondPressWithinTwoSeconds()
            throws Exception {
        TestMedia.grantPermissions();
        // 2500 bytes reads 2.4 KB, because 2500 / 1024 = 2.44 shown with one decimal, and the
        // 125000 ms duration reads 02:05.
        File video = TestMedia.add("Movies/Trip/", "clip.mp4", new byte[2500], 125000);
        File song = TestMedia.add("Music/Songs/", "song.mp3", 61000);
        Activity activity = start(NavMainActivity.class);

        tap(activity, 0);
        assertEquals("Trip", activity.getTitle().toString());
        menu(activity, R.id.action_reload); // the durations are measured on the first showing
        assertEquals(video.getName(), text(row(activity, 0), R.id.file_name));
        assertEquals("02:05 / 2.4 KB", text(row(activity, 0), R.id.file_size));
        // kk is the hour of the day counted 1 to 24.
        assertEquals(DateFormat.format("yyyy/MM/dd kk:mm", video.lastModified()).toString(),
                text(row(activity, 0), R.id.file_last_modified));
        tap(activity, 0);
        Intent play = started(activity);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // Tapping a file starts PlayerActivity with the file's full path in key_file_path.
        assertEquals(video.getPath(), play.getStringExtra("key_file_path"));

        // Back inside a folder returns to the folder list instead of leaving.
        back(activity);
        assertEquals(asList("Trip", "Songs"), names(activity));
        tap(activity, 1);
        assertEquals(asList(song.getName()), names(activity));
        tap(activity, 0);
        assertEquals(song.getPath(), started(activity).getStringExtra("key_file_path"));

        back(activity);
        assertEquals("Video Player", activity.getTitle().toString());
        back(activity);
        // At the root, the first back press only shows the tap-again toast.
        assertEquals(activity.getString(R.string.tap_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 2100 ms is past the two-second window, so the next back press counts as a first press
        // again and only shows the toast; the press right after it falls inside the window and
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        ShadowToast.reset();
        back(activity);
        assertEquals(activity.getString(R.string.tap_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void folderSortsItsFilesByEachOrder() throws Exception {
        TestMedia.grantPermissions();
        // Names, sizes and modified times each run in a different order, so every sort gives a
        // distinct sequence. Names run a, b, c and sizes run c 1500, a 2500, b 3500. Times run b,
        // then c two minutes later, then a two minutes after that.
        File a = TestMedia.add("Movies/Trip/", "a.mp4", new byte[2500], 1000);
        File b = TestMedia.add("Movies/Trip/", "b.mp4", new byte[3500], 1000);
        File c = TestMedia.add("Movies/Trip/", "c.mp4", new byte[1500], 1000);
        long minute = 60000L;
        b.setLastModified(100000 * minute);
        c.setLastModified(100002 * minute);
        a.setLastModified(100004 * minute);
        Activity activity = start(NavMainActivity.class);
        tap(activity, 0);

        // Sort keys 0 to 5 in turn: name ascending and descending, oldest and newest first,
        // smallest and largest first. Each result is read as the first letter of each name, so
        // order 2 gives b, c, a by time.
        String[] orders = {"abc", "cba", "bca", "acb", "cab", "bac"};
        for (int order = 0; order < orders.length; order++) {
            prefs().edit().putInt("key_sort_files", order).commit();
            menu(activity, R.id.action_reload);
            StringBuilder shown = new StringBuilder();
            for (String name : names(activity)) {
                shown.append(name.charAt(0));
            }
            assertEquals("order " + order, orders[order], shown.toString());
        }
    }

    @Test
    public void renameKeepsTheExtensionAndRefusesEmptyBadOrTakenNames() throws Exception {
        TestMedia.grantPermissions();
        File clip = TestMedia.add("Movies/Trip/", "clip.mp4", 125000);
        File other = TestMedia.add("Movies/Trip/", "other.mp4", 125000);
        Activity activity = start(NavMainActivity.class);
        tap(activity, 0);

        String taken = other.getName().replace(".mp4", "");
        // A blank name and one with a slash get the bad-name dialog, and the other file's name
        // without its extension gets the error dialog with the same-name message.
        for (String name : new String[]{"  ", "bad/name", taken}) {
            rename(activity, 0, name);
            DialogFragment error = dialog(activity, name.equals(taken) ? R.string.error : R.string.bad_file_name);
            assertEquals(activity.getString(name.equals(taken) ? R.string.file_same_name : R.string.bad_file_name_message),
                    text(error.getDialog().getWindow().getDecorView(), android.R.id.message));
            press(error, DialogInterface.BUTTON_POSITIVE);
            // After each refusal the file is untouched and the folder still holds exactly two
            // files.
            assertTrue(clip.exists() && clip.getParentFile().list().length == 2);
        }

        File holiday = new File(clip.getParentFile(), "holiday.mp4");
        // Gives the new path a duration so the renamed file can be read when the list shows it
        // again.
        playable(holiday);
        // Only the base name is typed; .mp4 is kept, and the list shows holiday.mp4 ahead of
        // other.mp4.
        rename(activity, 0, "holiday");
        assertFalse(clip.exists());
        assertTrue(holiday.exists());
        assertEquals(asList("holiday.mp4", other.getName()), names(activity));
    }

    @Test
    public void deleteRemovesTheFileOnlyAfterTheConfirmation() throws Exception {
        TestMedia.grantPermissions();
        File clip = TestMedia.add("Movies/Trip/", "clip.mp4", 125000);
        File other = TestMedia.add("Movies/Trip/", "other.mp4", 125000);
        Activity activity = start(NavMainActivity.class);
        tap(activity, 0);

        // Item 1 opens the delete confirmation, and its negative button must leave both the file
        // and the list alone.
        edit(activity, 0, 1);
        press(dialog(activity, R.string.edit_delete), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(clip.exists());
        assertEquals(asList(clip.getName(), other.getName()), names(activity));

        edit(activity, 0, 1);
        press(dialog(activity, R.string.edit_delete), DialogInterface.BUTTON_POSITIVE);
        assertFalse(clip.exists());
        assertEquals(asList(other.getName()), names(activity));
    }

    @Test
    public void themeColourIsStoredAppliedAndKeptForTheNextStart() throws Exception {
        TestMedia.grantPermissions();
        Activity activity = start(NavMainActivity.class);
        // The picked shade must be stored, applied to the bars and the drawer, and applied again
        // after a fresh start.
        int color = pickShade(activity);

        assertEquals(color, prefs().getInt("key_color_type_1", 0));
        assertBarsAndDrawerHave(activity, color);
        // The first activity is destroyed before the second starts, so the second one must take
        // the colour from preferences.
        controllers.remove(0).destroy();
        assertBarsAndDrawerHave(start(NavMainActivity.class), color);
    }

    @Test
    public void reviewRequestShowsOnTheSixthStartOnlyAndLeadsToTheStore() {
        TestMedia.grantPermissions();
        // Each start is destroyed before the next, and the request dialog must exist on start 6
        // and on no other of the seven.
        for (int startNumber = 1; startNumber <= 7; startNumber++) {
            Activity activity = start(NavMainActivity.class);
            DialogFragment review = dialog(activity, R.string.review_request);
            assertEquals("start " + startNumber, startNumber == 6, review != null);
            if (review != null) {
                press(review, DialogInterface.BUTTON_POSITIVE);
                // No store app is installed here, so the store's web page opens.
                assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), viewed(activity));
            }
            controllers.remove(0).destroy();
        }
    }

    @Test
    public void longBackAsksToQuitAndItsOkFinishes() {
        TestMedia.grantPermissions();
        Activity nav = start(NavMainActivity.class);
        // A long back press asks whether to quit; the negative button keeps the activity, and OK
        // finishes it, in both NavMainActivity and MainActivity.
        longBack(nav);
        press(dialog(nav, R.string.quit_app), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(nav.isFinishing());
        longBack(nav);
        press(dialog(nav, R.string.quit_app), DialogInterface.BUTTON_POSITIVE);
        assertTrue(nav.isFinishing());
        controllers.remove(0).destroy();

        Activity main = start(MainActivity.class);
        longBack(main);
        press(dialog(main, R.string.quit_app), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void videoRowsShowTheirMediaStoreThumbnailAndUnknownVideosGoToTheScanner() throws Exception {
        TestMedia.grantPermissions();
        Bitmap thumbnail = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // Every thumbnail the shadow media store returns is this 4 by 3 bitmap, so the row's image
        // can be compared by identity.
        ShadowMediaStore.setStubBitmapForThumbnails(thumbnail);
        File known = TestMedia.add("Movies/Trip/", "a.mp4", 125000);
        // b.mp4 is only created on disk, so the media store has no row for it and it has to go to
        // the scanner.
        File unknown = new File(known.getParentFile(), "b.mp4");
        assertTrue(unknown.createNewFile());
        playable(unknown);
        Activity activity = start(NavMainActivity.class);
        tap(activity, 0);

        ImageView view = row(activity, 0).findViewById(R.id.file_thumbnail);
        // Polls up to 250 times, 20 ms apart, which is about 5 s, until the thumbnail shows and
        // the scan path is saved. The sleep lets work off the main thread finish, and idle runs
        // what that work posts back.
        for (int i = 0; i < 250 && !(view.getDrawable() instanceof BitmapDrawable
                && ShadowMediaScannerConnection.getSavedPaths().contains(unknown.getPath())); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(thumbnail, ((BitmapDrawable) view.getDrawable()).getBitmap());
        // Only the unknown file goes to the scanner, because the known one already has its row.
        assertEquals(Collections.singleton(unknown.getPath()), ShadowMediaScannerConnection.getSavedPaths());

        // A row rebound to the unknown video before the known one's thumbnail comes shows none.
        ListView list = activity.findViewById(R.id.list_view);
        // Binds a new row to the known video, then at once rebinds the same view to the unknown
        // one, before the first thumbnail can arrive.
        View recycled = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, recycled, list);
        // Waits about 500 ms for the late thumbnail, which must not land on the row now showing
        // the unknown video.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNull(((ImageView) recycled.findViewById(R.id.file_thumbnail)).getDrawable());
    }

    @Test
    public void durationLookupReleasesItsPlayerWhenAFileCannotBeOpenedOrPrepared() throws Exception {
        TestMedia.grantPermissions();
        File unopenable = TestMedia.add("Movies/Trip/", "a.mp4", 125000);
        File broken = TestMedia.add("Movies/Trip/", "b.mp4", 125000);
        // a.mp4 fails setDataSource with an IOException, while b.mp4 opens but, with a preparation
        // delay of -1, does not finish preparing by itself.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unopenable.getPath()), new IOException("unreadable"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken.getPath()), new ShadowMediaPlayer.MediaInfo(125000, -1));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every player created, so that all of them can be checked after the lookups.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        tap(start(NavMainActivity.class), 0);

        for (ShadowMediaPlayer player : players) {
            // Players still preparing get an error, the other way a lookup can fail.
            if (player.getState() == ShadowMediaPlayer.State.PREPARING) {
                player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
        assertFalse(players.isEmpty());
        for (ShadowMediaPlayer player : players) {
            // END is the state after release, so every lookup player, failed or not, must have
            // been released.
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void plusOneDialogShowsItsTextsAndReportsItsButton() {
        Activity activity = start(MainActivity.class);
        final List<Object> reported = new ArrayList<>();
        PlusOneDialogFragment plusOne = new PlusOneDialogFragment();
        // The listener records the tag and the button value, and BUTTON_POSITIVE is -1.
        plusOne.setDialogListener((tag, data) -> {
            reported.add(tag);
            reported.add(data);
        });
        plusOne.show(activity.getFragmentManager(), "plus_one");
        idle();
        View view = plusOne.getDialog().getWindow().getDecorView();
        assertEquals(activity.getString(R.string.plus_one_request), text(view, R.id.title));
        assertEquals(activity.getString(R.string.plus_one_request_message), text(view, R.id.message));
        press(plusOne, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.<Object>asList("plus_one", -1), reported);
        // The button press also dismisses the dialog, which removes its fragment.
        assertNull(activity.getFragmentManager().findFragmentByTag("plus_one"));
    }

    // ---------------------------------------------------------------- helpers

    /** The host's media store with audio refused, as when only video may be read. */
    private static class VideoOnlyMedia extends ContentProvider {
        /**
         * Taken when the object is built, before registerProviderInternal replaces the media
         * authority, so calls reach the earlier provider and never loop back here.
         */
        private final ContentProvider media = ShadowContentResolver.getProvider(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any URI with an audio path segment is refused.
            if (uri.getPathSegments().contains("audio")) {
                throw new SecurityException("audio refused");
            }
            // As the system's cursors come from another process, this one can't be read once closed.
            return new CursorWrapper(media.query(uri, projection, selection, args, order)) {
                @Override
                public boolean moveToNext() {
                    // Once closed, reading on fails, so a cursor that is read after being closed
                    // shows up as an error here.
                    if (isClosed()) {
                        throw new StaleDataException("closed");
                    }
                    return super.moveToNext();
                }
            };
        }

        /**
         * Every other call passes straight through to the earlier provider.
         */
        @Override
        public String getType(Uri uri) {
            return media.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return media.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return media.delete(uri, selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return media.update(uri, values, selection, args);
        }
    }

    private <T extends Activity> T start(Class<T> type) {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the launcher activity gets the launcher intent; any other activity is built with a
        // null intent.
        boolean launches = launcher.getComponent().getClassName().equals(type.getName());
        // setup takes the activity through resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, launches ? launcher : null).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The data of the VIEW intent the activity started. */
    private static String viewed(Activity activity) {
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The view and all views under it. */
    private static List<View> all(View view) {
        List<View> views = new ArrayList<>(Collections.singletonList(view));
        // Depth-first, with each parent listed before its children; a view that is not a group
        // yields only itself.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(all(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The names of the folders or files the list shows. */
    private static List<String> names(Activity activity) {
        ListView list = activity.findViewById(R.id.list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is a File, folder or file, so its name is the last part of its
            // path.
            names.add(((File) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list_view);
        // A ListView only has children for the visible rows, so the position is taken relative to
        // the first visible one, and a row out of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tap(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list_view);
        // Fires the list's item-click listener with the row's view, position and id, as a touch
        // would.
        list.performItemClick(row(activity, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Selects an item of the options menu of the activity's tool bar or action bar. */
    private static void menu(Activity activity, int id) {
        for (View view : all(activity.getWindow().getDecorView())) {
            // The first tool bar that holds the item handles it; if none does, the test fails.
            if (view instanceof Toolbar && ((Toolbar) view).getMenu().findItem(id) != null) {
                ((Toolbar) view).getMenu().performIdentifierAction(id, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    /** Opens the drawer and clicks its item with this title. */
    private static void drawer(Activity activity, int title) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
        for (View view : all(activity.findViewById(R.id.nav_view))) {
            // Matches the item by the title it shows; the text view itself may not be clickable,
            // so the loop climbs up to the parent that is.
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(activity.getString(title))) {
                while (!view.isClickable()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + activity.getString(title));
    }

    private static void back(Activity activity) {
        // Both the down and the up are sent, so the activity sees a whole press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void longBack(Activity activity) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(down);
        // A repeat of the same down, 600 ms later and flagged as a long press, makes the platform
        // treat it as a long back press before the up arrives.
        activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 600, 1,
                KeyEvent.FLAG_LONG_PRESS));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static DialogFragment dialog(Activity activity, int tag) {
        // Looks up a dialog fragment whose tag equals the text of the given string resource; null
        // when no such dialog is shown.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(activity.getString(tag));
    }

    /**
     * which is a DialogInterface button constant, such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private static void press(DialogFragment dialog, int which) {
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        idle();
    }

    /** Long-presses a file row and picks an item of the Edit list: 0 Rename, 1 Delete. */
    private static void edit(Activity activity, int position, int item) {
        // Long-pressing a file row opens the Edit list dialog.
        row(activity, position).performLongClick();
        idle();
        ListView items = dialog(activity, R.string.edit).getDialog().findViewById(R.id.list_view);
        items.performItemClick(items.getChildAt(item), item, item);
        idle();
    }

    private static void rename(Activity activity, int position, String name) {
        edit(activity, position, 0);
        // The rename dialog is found by its tag, and the typed name is then confirmed with OK.
        DialogFragment rename = dialog(activity, R.string.edit_rename);
        ((EditText) rename.getDialog().findViewById(R.id.edit_text)).setText(name);
        press(rename, DialogInterface.BUTTON_POSITIVE);
    }

    /** Tells the host's player, which has no decoder, a file's duration, as TestMedia.add does. */
    private static void playable(File file) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
    }

    /** Opens the colour chooser from the menu, taps a colour, then one of its shades, then done. */
    private static int pickShade(Activity activity) {
        menu(activity, R.id.action_theme);
        // The chooser sits in the support fragment manager under the library's own tag.
        MaterialDialog chooser = (MaterialDialog) ((android.support.v4.app.DialogFragment)
                ((AppCompatActivity) activity).getSupportFragmentManager()
                        .findFragmentByTag("[MD_COLOR_CHOOSER]")).getDialog();
        // Index 0 taps the first top-level colour, after which the dialog shows that colour's
        // shades, and index 2 is the third of them.
        circle(chooser, 0).performClick();
        View shade = circle(chooser, 2);
        shade.performClick();
        chooser.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // Circle tags read index:color, so the part after the colon is the shade's colour as a
        // decimal int.
        return Integer.parseInt(((String) shade.getTag()).split(":")[1]);
    }

    /** The chooser's circle tagged "index:color" with this index. */
    private static View circle(MaterialDialog chooser, int index) {
        // Idles first, so the grid rebuilt by the last tap is in place before the search.
        idle();
        for (View view : all(chooser.getWindow().getDecorView())) {
            if (view instanceof CircleView && String.valueOf(view.getTag()).startsWith(index + ":")) {
                return view;
            }
        }
        throw new AssertionError("no circle " + index);
    }

    private static void assertBarsAndDrawerHave(Activity activity, int color) {
        // Checks the tool bar, the status bar one shade darker, the drawer's item text and icon
        // tint, and the header background.
        assertEquals(color, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(CircleView.shiftColorDown(color), activity.getWindow().getStatusBarColor());
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        assertEquals(color, navigation.getItemTextColor().getDefaultColor());
        assertEquals(color, navigation.getItemIconTintList().getDefaultColor());
        assertEquals(color, ((ColorDrawable) activity.findViewById(R.id.nav_header_img).getBackground()).getColor());
    }
}
