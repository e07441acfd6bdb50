/*
 * Robolectric tests drive the settings screen as a user would. start() builds each activity and
 * records its controller for teardown, and startNext() builds whatever activity another one asked
 * for, since Robolectric only records started intents. Entries are found by key in the preference
 * list and tapped; the dialog that opens is found by its title string, used as fragment tag, and
 * its buttons are pressed. Results are read back from default SharedPreferences and from the
 * summaries, title span and window colours. The main looper is idled after each step so posted
 * work finishes before the next assertion.
 */
package sollebex.nikunj.karasava;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.CircleView;
import com.afollestad.materialdialogs.color.ColorChooserDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sollebex.nikunj.karasava.activity.NavMainActivity;
import sollebex.nikunj.karasava.activity.PlayerActivity;
import sollebex.nikunj.karasava.activity.PlaylistActivity;
import sollebex.nikunj.karasava.activity.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11: the settings screen's entries, colour editing and reset, and where they act. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Each boolean key with the string id of its dialog title, which press() also uses as the
     * dialog's fragment tag; noLabels follows this order, so the reopened screen is checked index
     * by index.
     */
    private static final Object[][] TOGGLES = {
            {"key_screen_orientation", R.string.screen_orientation},
            {"key_hidden_folder", R.string.hidden_folder},
            {"key_show_thumbnails", R.string.show_thumbnails},
            {"key_continuous_playback", R.string.continuous_playback},
            {"key_background_playback", R.string.background_playback},
            {"key_player_orientation", R.string.player_orientation},
            {"key_resume_playback", R.string.resume_playback},
            {"key_ui_auto_hide", R.string.ui_auto_hide},
            {"key_flip_horizontal", R.string.flip_horizontal},
            {"key_music_file", R.string.music_file},
            {"key_controller_color", R.string.controller_color}};

    /**
     * Every controller built by a test, destroyed in destroyAll.
     */
    private final List<ActivityController<? extends Activity>> mStarted = new ArrayList<>();

    @After
    public void destroyAll() {
        for (ActivityController<? extends Activity> c : mStarted) {
            // The music test destroys the settings controller itself, so already destroyed
            // activities are skipped.
            if (!c.get().isDestroyed()) {
                c.destroy();
            }
        }
        // Lets work posted during destruction run before the next test.
        idle();
    }

    @Test
    public void togglesStoreBothAnswersAndShowThem() {
        TestMedia.grantPermissions();
        // The settings screen is reached through the main screen's toolbar menu, not built
        // directly.
        NavMainActivity main = start(NavMainActivity.class, null);
        menu(main, R.id.action_settings);
        SettingsActivity settings = startNext(main, SettingsActivity.class);
        List<String> noLabels = new ArrayList<>();
        for (Object[] toggle : TOGGLES) {
            String key = (String) toggle[0];
            int title = (Integer) toggle[1];
            tap(settings, key);
            // press returns the positive button's label; the summary must then show that same
            // label.
            String yes = press(settings, title, AlertDialog.BUTTON_POSITIVE);
            assertTrue(key, prefs().getBoolean(key, false));
            assertEquals(key, yes, summary(settings, key));
            if (title == R.string.screen_orientation) {
                // Turning screen rotation on takes effect at once on the settings screen: full
                // sensor.
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, settings.getRequestedOrientation());
            }
            tap(settings, key);
            String no = press(settings, title, AlertDialog.BUTTON_NEGATIVE);
            assertFalse(key, prefs().getBoolean(key, true));
            assertEquals(key, no, summary(settings, key));
            // The two labels must differ, otherwise the summary checks could not tell the answers
            // apart.
            assertNotEquals(key, yes, no);
            noLabels.add(no);
            if (title == R.string.screen_orientation) {
                // Turned off, the screen falls back to sensor portrait.
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, settings.getRequestedOrientation());
            }
        }
        // Reopened, the screen reads every choice back from storage.
        SettingsActivity again = start(SettingsActivity.class, null);
        for (int i = 0; i < TOGGLES.length; i++) {
            assertEquals(noLabels.get(i), summary(again, (String) TOGGLES[i][0]));
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, again.getRequestedOrientation());
    }

    @Test
    public void listChoicesStoreThePositionAndShowIt() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        // With nothing stored, the sort summary shows file_name_asc.
        assertEquals(settings.getString(R.string.file_name_asc), summary(settings, "key_sort_files"));
        tap(settings, "key_sort_files");
        // Row 5 reads file_size_desc; the stored value is the position 5, not the text.
        assertEquals(settings.getString(R.string.file_size_desc), pick(settings, R.string.sort_files, 5));
        assertEquals(5, prefs().getInt("key_sort_files", 0));
        assertEquals(settings.getString(R.string.file_size_desc), summary(settings, "key_sort_files"));
        // The list's Cancel button stores nothing.
        tap(settings, "key_sort_files");
        press(settings, R.string.sort_files, AlertDialog.BUTTON_POSITIVE);
        assertEquals(5, prefs().getInt("key_sort_files", 0));

        assertEquals(settings.getString(R.string.ads_type_no), summary(settings, "key_ads_type"));
        tap(settings, "key_ads_type");
        // Row 1 of the ads list is banner, stored as int 1.
        assertEquals(settings.getString(R.string.ads_type_banner), pick(settings, R.string.ads_type, 1));
        assertEquals(1, prefs().getInt("key_ads_type", 0));
        assertEquals(settings.getString(R.string.ads_type_banner), summary(settings, "key_ads_type"));
    }

    @Test
    public void faqContactAndReviewStartTheirIntents() {
        SettingsActivity settings = start(SettingsActivity.class, null);
        tap(settings, "key_faq_page");
        Intent faq = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("http://www.app-help.example/android/faq/", faq.getDataString());

        // With no mail app, contact and the review's mail open nothing; with no store app, the
        // review opens the store's web page.
        shadowOf(settings.getApplication()).checkActivities(true);
        // With activity checks on, an intent no installed activity handles is not recorded, so
        // none of these three taps may record anything.
        tap(settings, "key_contact_us");
        tap(settings, "key_write_review");
        // The review dialog's negative button takes the mail path, its positive button the store
        // path.
        press(settings, R.string.write_review, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(settings).getNextStartedActivity());
        // Checks off again, the store intent is recorded; it is the https page, so the app itself
        // finds no handler for the market URI and falls back.
        shadowOf(settings.getApplication()).checkActivities(false);
        tap(settings, "key_write_review");
        press(settings, R.string.write_review, AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=sollebex.nikunj.karasava",
                shadowOf(settings).getNextStartedActivity().getDataString());

        // install registers a resolving activity, so the app finds a mail handler and a store
        // handler from here on.
        install(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example")));
        install(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=sollebex.nikunj.karasava")));
        tap(settings, "key_contact_us");
        // Contact now sends a mailto intent whose text names the app, its version and the device.
        assertMail(settings, shadowOf(settings).getNextStartedActivity());

        tap(settings, "key_write_review");
        press(settings, R.string.write_review, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // With a store handler present, the market URI is opened directly.
        assertEquals("market://details?id=sollebex.nikunj.karasava", store.getDataString());
        tap(settings, "key_write_review");
        press(settings, R.string.write_review, AlertDialog.BUTTON_NEGATIVE);
        // The review's negative button sends the same mail as Contact.
        assertMail(settings, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void colourEntryEditsStoresRestartsAndCancelRestores() {
        // Colour type 2 is stored as a hex string; the checks below expect it to read as 60, 80,
        // 100.
        prefs().edit().putString("key_color_type_2", "#3c5064").apply();
        SettingsActivity settings = start(SettingsActivity.class, null);
        // The summary is the app's rgb string with decimal components, and the title span takes
        // this colour.
        assertEquals(rgb(60, 80, 100), summary(settings, "key_color_type_2"));
        assertEquals(Color.rgb(60, 80, 100), titleColour(settings));

        tap(settings, "key_color_type_2");
        View dialog = dialogView(settings, R.string.title);
        TextView text = dialog.findViewById(R.id.rgb);
        View palette = dialog.findViewById(R.id.palette);
        SeekBar red = dialog.findViewById(R.id.red_seek_bar);
        assertEquals(rgb(60, 80, 100), text.getText().toString());
        assertEquals(Color.rgb(60, 80, 100), ((ColorDrawable) palette.getBackground()).getColor());
        // The bar moves in steps of 5: red 60 gives progress 12.
        assertEquals(12, red.getProgress());

        // Progress times 5 is the new red; where the thumb lands depends on the bar's laid-out
        // width, so only a change from 60 is required.
        int r = drag(red) * 5;
        assertNotEquals(60, r);
        assertEquals(rgb(r, 80, 100), text.getText().toString());
        assertEquals(Color.rgb(r, 80, 100), ((ColorDrawable) palette.getBackground()).getColor());
        // Releasing the thumb already stores the colour as lowercase hex, green and blue
        // unchanged, before any button is pressed.
        assertEquals(String.format("#%02x5064", r), prefs().getString("key_color_type_2", null));

        // OK finishes the screen and asks for a new one, which shows the new colour in title and
        // summary.
        press(settings, R.string.title, AlertDialog.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
        SettingsActivity restarted = startNext(settings, SettingsActivity.class);
        assertEquals(Color.rgb(r, 80, 100), titleColour(restarted));
        assertEquals(rgb(r, 80, 100), summary(restarted, "key_color_type_2"));

        // Cancel puts back the colour the dialog opened with, after a release stored another.
        tap(restarted, "key_color_type_2");
        SeekBar blue = dialogView(restarted, R.string.title).findViewById(R.id.blue_seek_bar);
        // The release stores a new blue at once; Cancel must restore the opened-with value without
        // finishing or starting a screen.
        drag(blue);
        assertNotEquals(String.format("#%02x5064", r), prefs().getString("key_color_type_2", null));
        press(restarted, R.string.title, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(String.format("#%02x5064", r), prefs().getString("key_color_type_2", null));
        assertFalse(restarted.isFinishing());
        assertNull(shadowOf(restarted).getNextStartedActivity());
    }

    @Test
    public void resetColoursRemovesEveryStoredColourWhenConfirmed() {
        // Type 1 is stored as an int, types 2 to 11 as strings; reset must remove both forms. Type
        // 1 sets the navigation bar colour.
        SharedPreferences.Editor editor = prefs().edit().putInt("key_color_type_1", Color.RED);
        for (int type = 2; type <= 11; type++) {
            editor.putString("key_color_type_" + type, "#102030");
        }
        editor.apply();
        SettingsActivity settings = start(SettingsActivity.class, null);
        assertEquals(Color.RED, settings.getWindow().getNavigationBarColor());

        tap(settings, "key_reset_colors");
        // Declining leaves type 1 stored and the screen open.
        press(settings, R.string.reset_colors, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Color.RED, prefs().getInt("key_color_type_1", 0));
        assertFalse(settings.isFinishing());

        tap(settings, "key_reset_colors");
        // Confirming removes keys 1 to 11 and finishes the screen so it restarts with defaults.
        press(settings, R.string.reset_colors, AlertDialog.BUTTON_POSITIVE);
        for (int type = 1; type <= 11; type++) {
            assertFalse("type " + type, prefs().contains("key_color_type_" + type));
        }
        assertTrue(settings.isFinishing());
        SettingsActivity restarted = startNext(settings, SettingsActivity.class);
        // With no stored colours the restarted screen uses default_action_bar for action and
        // navigation bars, a white title, and 33, 33, 33 as type 5's summary.
        int bar = restarted.getResources().getColor(R.color.default_action_bar);
        assertEquals(bar, actionBarColour(restarted, android.support.v7.appcompat.R.id.action_bar_container));
        assertEquals(bar, restarted.getWindow().getNavigationBarColor());
        assertEquals(Color.WHITE, titleColour(restarted));
        assertEquals(rgb(33, 33, 33), summary(restarted, "key_color_type_5"));
    }

    @Test
    public void themePickColoursSettingsAndThePlaylistScreen() throws Exception {
        TestMedia.grantPermissions();
        TestMedia.add("Movies/Trip/", "clip.mp4", 60000);
        NavMainActivity main = start(NavMainActivity.class, null);
        menu(main, R.id.action_theme);
        // The theme item shows the colour chooser, found by its primary tag in the support
        // fragment manager.
        ColorChooserDialog chooser = (ColorChooserDialog) main.getSupportFragmentManager()
                .findFragmentByTag(ColorChooserDialog.TAG_PRIMARY);
        MaterialDialog chooserDialog = (MaterialDialog) chooser.getDialog();
        GridView grid = chooserDialog.getCustomView().findViewById(com.afollestad.materialdialogs.commons.R.id.md_grid);
        // Picks the third swatch and confirms; the colour is stored as type 1 and must differ from
        // the default bar colour.
        grid.getChildAt(2).performClick();
        idle();
        chooserDialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        int theme = prefs().getInt("key_color_type_1", 0);
        assertNotEquals(main.getResources().getColor(R.color.default_action_bar), theme);

        menu(main, R.id.action_settings);
        SettingsActivity settings = startNext(main, SettingsActivity.class);
        assertEquals(theme, actionBarColour(settings, android.support.v7.appcompat.R.id.action_bar_container));
        // The status bar gets the chooser library's darker shade of the theme; action and
        // navigation bars get the theme itself.
        assertEquals(CircleView.shiftColorDown(theme), settings.getWindow().getStatusBarColor());
        assertEquals(theme, settings.getWindow().getNavigationBarColor());
        assertEquals(Color.WHITE, titleColour(settings));

        // The drawer's Settings item opens the same screen.
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ListView list = main.findViewById(R.id.list_view);
        // The first tap on row 0 opens the Trip folder, the second opens clip.mp4, which asks for
        // the player.
        list.performItemClick(null, 0, 0);
        idle();
        list.performItemClick(null, 0, 0);
        idle();
        PlayerActivity player = startNext(main, PlayerActivity.class);
        player.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        player.findViewById(R.id.playlist).performClick();
        PlaylistActivity playlist = startNext(player, PlaylistActivity.class);
        assertFalse(playlist.isFinishing());
        // The playlist's status bar takes the theme unshifted, and its action bar is the
        // platform's container, found through the system id rather than appcompat's.
        assertEquals(theme, playlist.getWindow().getStatusBarColor());
        assertEquals(theme, actionBarColour(playlist,
                Resources.getSystem().getIdentifier("action_bar_container", "id", "android")));
        // Trip holds one file, clip.mp4.
        assertEquals(1, ((ListView) playlist.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    @Test
    public void musicAndHiddenFolderChoicesActOnTheMainList() throws Exception {
        TestMedia.grantPermissions();
        File clip = TestMedia.add("Movies/Trip/", "clip.mp4", 60000);
        File secret = TestMedia.add("Movies/.Secret/", "secret.mp4", 60000);
        TestMedia.add("Movies/Trip/", "song.mp3", 60000);
        File tune = TestMedia.add("Music/Songs/", "tune.mp3", 60000);
        ActivityController<NavMainActivity> mainController = Robolectric.buildActivity(NavMainActivity.class).setup();
        mStarted.add(mainController);
        idle();
        NavMainActivity main = mainController.get();
        ListView list = main.findViewById(R.id.list_view);
        // By default only Trip and the audio-only Songs are listed; the dot-folder .Secret is
        // hidden.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(clip.getParentFile(), list.getAdapter().getItem(0));
        assertEquals(tune.getParentFile(), list.getAdapter().getItem(1));

        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_setting, 0);
        idle();
        // Main is paused and stopped as if covered by settings, so bringing it back later runs its
        // return path.
        mainController.pause().stop();
        SettingsActivity settings = startNext(main, SettingsActivity.class);
        tap(settings, "key_music_file");
        // Music off drops audio-only folders; hidden folders on shows dot folders.
        press(settings, R.string.music_file, AlertDialog.BUTTON_NEGATIVE);
        tap(settings, "key_hidden_folder");
        press(settings, R.string.hidden_folder, AlertDialog.BUTTON_POSITIVE);
        settings.onBackPressed();
        // Ends the settings controller's lifecycle, as leaving the screen would.
        for (ActivityController<? extends Activity> c : mStarted) {
            if (c.get() == settings) {
                c.pause().stop().destroy();
            }
        }
        // Main comes back to the front, so its list reflects the new choices.
        mainController.restart().start().resume();
        idle();

        // Audio-only Songs goes, hidden .Secret comes.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(secret.getParentFile(), list.getAdapter().getItem(0));
        assertEquals(clip.getParentFile(), list.getAdapter().getItem(1));
        // Opening Trip lists only clip.mp4, since song.mp3 is audio and music is off.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(clip, list.getAdapter().getItem(0));
    }

    // ---- helpers

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before its controller is
        // recorded.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        mStarted.add(c);
        idle();
        return c.get();
    }

    /** Starts the activity that from asked for last, as the system would. */
    private <T extends Activity> T startNext(Activity from, Class<T> type) {
        // Checks the class first, so a wrong screen fails here rather than later.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void menu(NavMainActivity main, int id) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static PreferenceFragment prefsFragment(Activity settings) {
        // The preference fragment sits in R.id.container of the framework fragment manager.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the entry's row in the settings list. */
    private static void tap(Activity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The list's items are Preference objects; the click goes through the list so the
            // screen's normal click path runs. A key missing from the list raises an
            // AssertionError.
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + key);
    }

    private static String summary(Activity settings, String key) {
        // String.valueOf turns a missing summary into the text "null" instead of throwing.
        return String.valueOf(prefsFragment(settings).findPreference(key).getSummary());
    }

    private static AlertDialog dialog(Activity activity, int title) {
        // Dialogs are framework DialogFragments tagged with their title string, so one title id
        // both names and finds a dialog.
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(activity.getString(title));
        return (AlertDialog) fragment.getDialog();
    }

    private static View dialogView(Activity activity, int title) {
        return dialog(activity, title).getWindow().getDecorView();
    }

    /** Presses a dialog's button and returns its label. */
    private static String press(Activity activity, int title, int which) {
        // The label is read before clicking, since the click may dismiss the dialog.
        android.widget.Button button = dialog(activity, title).getButton(which);
        String label = button.getText().toString();
        button.performClick();
        idle();
        return label;
    }

    /** Taps a row of a list dialog and returns its text. */
    private static String pick(Activity activity, int title, int position) {
        // List dialogs use a custom view whose list is R.id.list_view; the row's item becomes its
        // text.
        ListView list = dialogView(activity, title).findViewById(R.id.list_view);
        String text = String.valueOf(list.getAdapter().getItem(position));
        list.performItemClick(null, position, position);
        idle();
        return text;
    }

    /** Drags the bar's thumb to two thirds of its track and lets go; returns the new progress. */
    private static int drag(SeekBar bar) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, two thirds along the width and 5 pixels down, make the
        // thumb jump there and let go.
        float x = bar.getWidth() * 2 / 3f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
        idle();
        return bar.getProgress();
    }

    private static String rgb(int r, int g, int b) {
        // The app's rgb format string filled with three decimal components.
        return String.format(RuntimeEnvironment.getApplication().getString(R.string.rgb), r, g, b);
    }

    private static int titleColour(Activity activity) {
        Spanned title = (Spanned) activity.getTitle();
        // The colour of the first foreground span on the title.
        return title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    private static int actionBarColour(Activity activity, int containerId) {
        View container = activity.getWindow().getDecorView().findViewById(containerId);
        // The container's background is read from its private mBackground field by reflection and
        // must be a ColorDrawable.
        return ((ColorDrawable) ReflectionHelpers.getField(container, "mBackground")).getColor();
    }

    /** An app that handles the intent, as a mail or store app would. */
    private static void install(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // The package name comes from the intent's scheme, so the mail and store handlers are
        // distinct apps.
        info.activityInfo.packageName = "handler." + intent.getScheme();
        info.activityInfo.name = "Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static void assertMail(Activity activity, Intent mail) {
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail text must hold the app name followed by " 1.0" and the device's brand, model
        // and release.
        assertTrue(text, text.contains(activity.getString(R.string.app_name) + " 1.0"));
        assertTrue(text, text.contains(Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE));
    }
}
