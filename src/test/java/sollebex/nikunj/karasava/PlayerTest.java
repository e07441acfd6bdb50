/*
 * Robolectric tests that drive PlayerActivity through intents, clicks, touch events and call-state
 * changes, then check the player, the views and the default shared preferences. Setup registers
 * three media files in one folder and a create listener that captures the latest MediaPlayer and
 * its SpeedShadow, so tests can read position, playing state and speed. Every test opens the
 * activity through open(), which records the controller so destroy() tears it down afterwards.
 * Time moves only through idle() and run(), which drain the main looper or advance its clock, so
 * positions and timers change without real waiting.
 */
package sollebex.nikunj.karasava;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import sollebex.nikunj.karasava.activity.PlayerActivity;
import sollebex.nikunj.karasava.fragment.PlayerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering SpeedShadow here backs every MediaPlayer created in these tests with it, which is
 * what lets the create listener cast its shadow to SpeedShadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.SpeedShadow.class)
public class PlayerTest {
    /** Robolectric's player, which also keeps the speed it was given. */
    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        /**
         * Stays 1 until setPlaybackParams is called, so a test reading it sees the default speed
         * if the app never sets one.
         */
        float speed = 1;

        /**
         * Replaces MediaPlayer.setPlaybackParams; only the speed is kept and the other parameters
         * are dropped.
         */
        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            speed = params.getSpeed();
        }
    }

    /**
     * Destroyed in order after each test; a test that destroys its own controller removes it here
     * so it is not destroyed a second time.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same store the activity writes to, as the assertions on key_last_file_path and the
     * resume keys show, so tests can seed values before opening and read them afterwards.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private File a, b, c;
    private MediaPlayer player;
    private SpeedShadow shadow;
    private PlayerActivity act;

    @Before
    public void addFolder() throws Exception {
        // Lengths are in milliseconds: a and b are videos of 125 s and 60 s, c is a 90 s audio
        // file, all in one folder, which yields the playlist order a, b, c asserted in the shuffle
        // test.
        a = TestMedia.add("Movies/Trip/", "a.mp4", 125000);
        b = TestMedia.add("Movies/Trip/", "b.mp4", 60000);
        c = TestMedia.add("Movies/Trip/", "c.mp3", 90000);
        // Fires for each MediaPlayer created, so player and shadow always point at the most recent
        // one.
        ShadowMediaPlayer.setCreateListener((p, s) -> {
            player = p;
            shadow = (SpeedShadow) s;
        });
    }

    @After
    public void destroy() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    private ActivityController<PlayerActivity> open(Intent intent) {
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // posted work so the file is loaded before any assertion.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        controllers.add(controller);
        act = controller.get();
        idle();
        return controller;
    }

    private Intent path(File file) {
        // Opens a file by its path extra instead of an ACTION_VIEW data URI.
        return new Intent(app, PlayerActivity.class).putExtra("key_file_path", file.getPath());
    }

    private static void idle() {
        // Runs only the tasks already due; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void run(long ms) {
        // Advances the main looper clock by ms and runs every task that falls due, including the
        // periodic updates of the time text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        act.findViewById(id).performClick();
        idle();
    }

    private int background(int id) {
        // Yields the drawable resource the background was created from, so icons compare directly
        // against R.drawable ids.
        return shadowOf(act.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private AlertDialog dialog(int tag) {
        // The dialog fragment is found by a tag equal to the string of the given resource, e.g.
        // R.string.error.
        return (AlertDialog) ((DialogFragment) act.getFragmentManager().findFragmentByTag(act.getString(tag))).getDialog();
    }

    /**
     * Position 0 turns the timer off and position 1 sets 15 minutes, as the sleep timer test
     * shows.
     */
    private void pickTimer(int position) {
        click(R.id.timer);
        ListView list = ((DialogFragment) act.getFragmentManager().findFragmentByTag(act.getString(R.string.timer)))
                .getDialog().findViewById(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** A finger put down and lifted on the view at the fraction of its width. */
    private static void touch(View view, float fraction) {
        // Maps the fraction onto the content area between the paddings: width 500 with padding 20
        // on both sides and fraction 0.25 gives 20 + 0.25 × 460 = 135.
        float x = view.getPaddingLeft() + fraction * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // Down and up share the same x at mid height, 50 ms apart, so the view sees a tap rather
        // than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
        idle();
    }

    @Test
    public void viewIntentPlaysFileWithTitleTimeAndLengthAndNewIntentSwitches() throws Exception {
        TestMedia.grantPermissions();
        ActivityController<PlayerActivity> controller = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(a)));
        assertEquals(a.getName(), text(R.id.title));
        assertTrue(player.isPlaying());
        assertEquals(125000, ((SeekBar) act.findViewById(R.id.seek_bar)).getMax());
        assertEquals(a.getPath(), prefs.getString("key_last_file_path", null));
        // 65.5 s shows as 01:05 because whole seconds are shown; 125000 ms gives the 02:05 length.
        run(65500);
        assertEquals("01:05 / 02:05", text(R.id.time));

        controller.newIntent(path(b));
        // Gives the switch to b time to finish; the time text then restarts at 00:00 with b's 60 s
        // length.
        run(200);
        assertEquals(b.getName(), text(R.id.title));
        assertEquals("00:00 / 01:00", text(R.id.time));
        assertEquals(b.getPath(), prefs.getString("key_last_file_path", null));

        // A file of another folder, as a file manager sends it to the running player.
        File other = TestMedia.add("Movies/Other/", "z.mp4", 30000);
        // A file from another folder replaces the playlist with that single file rather than
        // joining the Trip folder's list.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(other)));
        idle();
        assertEquals(other.getName(), text(R.id.title));
        assertEquals(Arrays.asList(other.getName()), PlayerFragment.getInstance().getPlaylist());
    }

    @Test
    public void withoutPermissionsErrorDialogOkFinishes() {
        // No permissions are granted, so the activity shows the error dialog, whose positive
        // button finishes it.
        open(path(a));
        dialog(R.string.error).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void playPauseSkipSeekBarAndScrollMoveThePosition() throws Exception {
        TestMedia.grantPermissions();
        open(path(a));
        run(65500);
        // interstitialAds is private, so it is read by reflection; pausing must replace it with a
        // new non-null object.
        Field ad = PlayerFragment.class.getDeclaredField("interstitialAds");
        ad.setAccessible(true);
        Object adBefore = ad.get(PlayerFragment.getInstance());
        assertTrue(prefs.getBoolean("bool", false));

        click(R.id.play);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_player_play, background(R.id.play));
        assertNotNull(ad.get(PlayerFragment.getInstance()));
        assertNotSame(adBefore, ad.get(PlayerFragment.getInstance()));
        click(R.id.play);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_player_pause, background(R.id.play));

        int position = player.getCurrentPosition();
        click(R.id.fast_forward_ten_sec);
        // The 100 ms tolerance absorbs any drift in position between the click and the read.
        assertEquals(position + 10000, player.getCurrentPosition(), 100);
        click(R.id.rewind_ten_sec);
        assertEquals(position, player.getCurrentPosition(), 100);

        // Dragging the picture 100 px to the left shows where it started and seeks 10 s back.
        View root = act.findViewById(R.id.texture_view).getRootView();
        position = player.getCurrentPosition();
        long t = SystemClock.uptimeMillis();
        float y = root.getHeight() / 2f;
        // Down at x 200 then a move to x 100 is a 100 px drag to the left; playback pauses, the
        // information text shows the starting 01:05 and the position moves back exactly 10000 ms.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y, 0));
        idle();
        assertFalse(player.isPlaying());
        assertEquals("01:05", text(R.id.information));
        assertEquals(position - 10000, player.getCurrentPosition());
        // Lifting the finger resumes playback and hides the information text.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, y, 0));
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, act.findViewById(R.id.information).getVisibility());

        // When the system brings its bars back, the controls come back; the seek bar then takes a touch.
        SeekBar seekBar = act.findViewById(R.id.seek_bar);
        assertEquals(View.GONE, act.findViewById(R.id.bottom_area).getVisibility());
        // Clearing every system UI flag acts as the system bars returning; run(300) lets the
        // controls come back before the seek bar is touched.
        act.getWindow().getDecorView().setSystemUiVisibility(0);
        run(300);
        assertEquals(View.VISIBLE, act.findViewById(R.id.top_area).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.bottom_area).getVisibility());
        touch(seekBar, 0.25f);
        run(200);
        // A touch at 0.25 of the bar maps to 0.25 × 125000 = 31250 ms; the 600 ms tolerance covers
        // the 200 ms run and the bar's rounding, giving 00:31 on screen.
        assertEquals(31250, player.getCurrentPosition(), 600);
        assertEquals("00:31 / 02:05", text(R.id.time));
        assertTrue(player.isPlaying());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        TestMedia.grantPermissions();
        open(path(b));
        // Repeat all wraps at both ends.
        click(R.id.next);
        assertEquals(c.getName(), text(R.id.title));
        click(R.id.next);
        assertEquals(a.getName(), text(R.id.title));
        click(R.id.previous);
        assertEquals(c.getName(), text(R.id.title));
        // After 4 s of play, previous restarts the current file at 0 instead of moving back.
        run(4000);
        click(R.id.previous);
        assertEquals(c.getName(), text(R.id.title));
        assertEquals(0, player.getCurrentPosition());

        // In repeat one mode, next stays on c, restarts it and keeps it playing.
        click(R.id.repeat); // one
        run(2000);
        click(R.id.next);
        assertEquals(c.getName(), text(R.id.title));
        assertEquals(0, player.getCurrentPosition());
        assertTrue(player.isPlaying());

        // With repeat off the button is drawn at half alpha; next on the last file stays on c at
        // position 0 and stops.
        click(R.id.repeat); // off
        assertEquals(0.5f, act.findViewById(R.id.repeat).getAlpha(), 0);
        run(2000);
        click(R.id.next);
        assertEquals(c.getName(), text(R.id.title));
        assertEquals(0, player.getCurrentPosition());
        assertFalse(player.isPlaying());
        // Two previous clicks step c to b to a; on the first file, previous with repeat off
        // restarts a rather than wrapping.
        click(R.id.previous);
        click(R.id.previous);
        assertEquals(a.getName(), text(R.id.title));
        run(2000);
        click(R.id.previous);
        assertEquals(a.getName(), text(R.id.title));
        assertEquals(0, player.getCurrentPosition());

        // The third click brings repeat all back, so previous on a wraps to c again.
        click(R.id.repeat); // all again
        assertEquals(R.drawable.ic_player_repeat_all, background(R.id.repeat));
        click(R.id.previous);
        assertEquals(c.getName(), text(R.id.title));
    }

    @Test
    public void shuffleMovesThePlayingFileFirstAndOffRestoresTheOrder() {
        TestMedia.grantPermissions();
        open(path(b));
        PlayerFragment fragment = PlayerFragment.getInstance();
        List<String> order = fragment.getPlaylist();
        assertEquals(Arrays.asList(a.getName(), b.getName(), c.getName()), order);
        // Shuffle moves the playing file b to index 0 and keeps the same three names; turning it
        // off restores a, b, c with b back at index 1.
        click(R.id.shuffle);
        List<String> shuffled = fragment.getPlaylist();
        assertEquals(b.getName(), shuffled.get(0));
        assertEquals(0, fragment.getCurrentIndex());
        assertEquals(new HashSet<>(order), new HashSet<>(shuffled));
        assertEquals(3, shuffled.size());
        click(R.id.shuffle);
        assertEquals(order, fragment.getPlaylist());
        assertEquals(1, fragment.getCurrentIndex());
        assertEquals(b.getName(), fragment.getTitle());
    }

    @Test
    public void completionGoesToTheNextFileOnlyWithContinuousPlayback() {
        TestMedia.grantPermissions();
        // Seeds a saved position for b, which must be removed once b plays through to its end.
        prefs.edit().putInt("key_resume_playback_" + b.getPath(), 5000).apply();
        open(path(b));
        // 60.5 s passes b's 60 s length; with continuous playback unset the player moves on to c
        // and keeps playing.
        run(60500);
        assertEquals(c.getName(), text(R.id.title));
        assertTrue(player.isPlaying());
        assertFalse(prefs.contains("key_resume_playback_" + b.getPath()));

        // With continuous playback off, 90.5 s passes c's 90 s length and the player stays on c,
        // stopped.
        prefs.edit().putBoolean("key_continuous_playback", false).apply();
        run(90500);
        assertEquals(c.getName(), text(R.id.title));
        assertFalse(player.isPlaying());
    }

    @Test
    public void sleepTimerFinishesAfterItsMinutesAndOffCancelsIt() {
        TestMedia.grantPermissions();
        open(path(a));
        // The player starts on open, so this click pauses it before the timer is set.
        click(R.id.play);
        pickTimer(1);
        // Picking off right after 15 minutes cancels that timer, so 16 minutes later the activity
        // is still running.
        pickTimer(0);
        run(16 * 60000);
        assertFalse(act.isFinishing());
        pickTimer(1);
        assertEquals(R.drawable.ic_player_timer_15, background(R.id.timer));
        // The 15 minute timer has not fired one second before its end and has fired one second
        // after.
        run(15 * 60000 - 1000);
        assertFalse(act.isFinishing());
        run(2000);
        assertTrue(act.isFinishing());
    }

    @Test
    public void resumePromptSeeksToTheSavedPositionAndLeavingSavesIt() {
        TestMedia.grantPermissions();
        // With resume enabled and 65000 ms saved for a, opening a shows the resume dialog.
        prefs.edit().putBoolean("key_resume_playback", true).putInt("key_resume_playback_" + a.getPath(), 65000).apply();
        ActivityController<PlayerActivity> controller = open(path(a));
        dialog(R.string.resume_playback).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Resuming from 65000 ms and playing 10.2 s reaches 75200 ms, shown as 01:15; destroying
        // the activity then saves about that position.
        run(10200);
        assertEquals("01:15 / 02:05", text(R.id.time));
        controller.destroy();
        controllers.remove(controller);
        assertEquals(75200, prefs.getInt("key_resume_playback_" + a.getPath(), 0), 100);

        open(path(a));
        // Declining the prompt starts a from the beginning, hence a position under one second.
        dialog(R.string.resume_playback).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(player.getCurrentPosition() < 1000);
    }

    @Test
    public void aCallPausesUntilTheLineIsIdleAndReachesNoClosedPlayer() {
        TestMedia.grantPermissions();
        ActivityController<PlayerActivity> controller = open(path(a));
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE));
        // Ringing pauses playback and the idle state resumes it.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(player.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(player.isPlaying());

        controller.destroy();
        controllers.remove(controller);
        // After destroy, a further ringing state must run through the listener without an
        // exception reaching the test.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
    }

    @Test
    public void speedBrightnessAndVolumeBarsSetThePlayerWindowAndStream() throws Exception {
        TestMedia.grantPermissions();
        open(path(a));
        click(R.id.speed);
        SeekBar speed = act.findViewById(R.id.seek_bar_speed);
        assertEquals(View.VISIBLE, speed.getVisibility());
        idle();
        // A touch at the right end of the speed bar selects 3.0 x, which reaches the player
        // through setPlaybackParams and is kept in shadow.speed.
        touch(speed, 1f);
        assertEquals("3.0 x", text(R.id.speed));
        assertEquals(3.0f, shadow.speed, 0.001f);

        click(R.id.brightness);
        SeekBar brightness = act.findViewById(R.id.seek_bar_brightness);
        assertEquals(View.GONE, act.findViewById(R.id.left_area).getVisibility());
        idle();
        // 0.7 of the bar sets the window brightness to 0.7 and stores it as 7, in tenths.
        touch(brightness, 0.7f);
        assertEquals(0.7f, act.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(7, prefs.getInt("key_player_brightness", 0));

        click(R.id.sound_volume);
        SeekBar volume = act.findViewById(R.id.seek_bar_sound_volume);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        idle();
        touch(volume, 0.4f);
        // The volume bar's range is the music stream's maximum, so 0.4 of it is rounded to the
        // nearest volume step.
        assertEquals(Math.round(0.4f * volume.getMax()), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // An audio title offers no speed.
        click(R.id.next);
        // Two next clicks from a reach c, the audio file, where the speed button shows a toast
        // instead of the speed bar.
        click(R.id.next);
        assertEquals(c.getName(), text(R.id.title));
        click(R.id.speed);
        assertEquals(act.getString(R.string.change_playback_speed_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockShowsOnlyUnlockAndRotateAndFlipTurnTheVideo() {
        TestMedia.grantPermissions();
        open(path(a));
        View decor = act.getWindow().getDecorView();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, act.getRequestedOrientation());
        click(R.id.lock);
        // Sending the fullscreen flag and then clearing it acts as the system bars hiding and
        // returning, which is when the controls are shown again.
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(View.VISIBLE, act.findViewById(R.id.unlock).getVisibility());
        for (int id : new int[]{R.id.top_area, R.id.bottom_area, R.id.left_area, R.id.right_area}) {
            assertEquals(View.GONE, act.findViewById(id).getVisibility());
        }
        click(R.id.unlock);
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(View.GONE, act.findViewById(R.id.unlock).getVisibility());
        for (int id : new int[]{R.id.top_area, R.id.bottom_area, R.id.left_area, R.id.right_area}) {
            assertEquals(View.VISIBLE, act.findViewById(id).getVisibility());
        }

        assertEquals(1f, act.findViewById(R.id.texture_view).getScaleX(), 0);
        // The flip preference is set before rotating, and the rotate click applies it as a
        // horizontal scale of -1 on the video.
        prefs.edit().putBoolean("key_flip_horizontal", true).apply();
        click(R.id.rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, act.getRequestedOrientation());
        assertEquals(-1f, act.findViewById(R.id.texture_view).getScaleX(), 0);
        // Rotate toggles between sensor portrait and reverse landscape, the orientation the player
        // opens in.
        click(R.id.rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, act.getRequestedOrientation());
    }
}
