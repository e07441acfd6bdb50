/*
 * Drives the player screen, NotificationService and the media-button receiver under Robolectric,
 * as the system would. playThenLeave starts PlayerActivity on the first of two videos and sends it
 * to the background. deliver hands each service intent the app started to one ServiceController,
 * and notification, views and text read back the posted RemoteViews. The fragment from
 * PlayerFragment.getInstance is the state every playing and title check reads. The main looper
 * runs queued work only when idle or idleFor is called, so every step ends with one of them.
 */
package sollebex.nikunj.karasava;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSessionLegacyHelper;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sollebex.nikunj.karasava.activity.PlayerActivity;
import sollebex.nikunj.karasava.entity.MediaBroadcastReceiver;
import sollebex.nikunj.karasava.entity.NotificationService;
import sollebex.nikunj.karasava.fragment.PlayerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 and 15: background playback notification, headphones and media buttons. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPlaybackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read for every playing and title check; the assertions rely on this being the player the
     * activity and the service act on.
     */
    private final PlayerFragment player = PlayerFragment.getInstance();
    private ActivityController<PlayerActivity> activity;
    private ServiceController<NotificationService> service;
    private File first;
    private File second;
    /**
     * Counts start commands so that each delivery gets a fresh, rising start id, as the system
     * gives.
     */
    private int startId;

    @After
    public void tearDown() {
        // The headphones test destroys the activity itself, so a second destroy is skipped; it
        // also destroys the service and sets the field to null.
        if (activity != null && !activity.get().isDestroyed()) activity.destroy();
        if (service != null) service.destroy();
    }

    /** Opens the first of two files as a file row does, playing, then leaves the player. */
    private void playThenLeave(boolean backgroundPlayback) throws Exception {
        TestMedia.grantPermissions();
        // Both files sit in one folder so that next and previous move between them; the last
        // argument is the duration in ms, so 125000 reads 02:05 and 65000 reads 01:05.
        first = TestMedia.add("Movies/Trip/", "a.mp4", 125000);
        second = TestMedia.add("Movies/Trip/", "b.mp4", 65000);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("key_background_playback", backgroundPlayback).commit();
        activity = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("key_file_path", first.getPath())).setup();
        idle();
        assertTrue(player.isPlaying());
        // Pausing and stopping the activity is where leaving the player starts
        // NotificationService; deliver picks up that intent.
        activity.pause().stop();
    }

    /** Hands the next intent the app started to NotificationService, as the system does. */
    private Intent deliver() {
        // Robolectric only records startService calls, and nothing runs until this hands the
        // oldest recorded intent on.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, NotificationService.class), intent.getComponent());
        // The first delivery builds and creates the service; later ones reuse the same instance
        // with the new intent, as a running service gets further onStartCommand calls.
        service = service == null ? Robolectric.buildService(NotificationService.class, intent).create()
                : service.withIntent(intent);
        service.startCommand(0, ++startId);
        idle();
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        // The notification posted under id 310, or null once it has been cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(310);
    }

    private View views() {
        // Inflating the RemoteViews into a spare parent gives real views whose text, icons and
        // clicks can be used; each call inflates again, so it reflects the latest posted
        // notification.
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    private String text(int id) {
        return ((TextView) views().findViewById(id)).getText().toString();
    }

    private int playIcon() {
        // The resource the play button's icon came from, which tells the pause icon shown while
        // playing apart from the play icon shown while paused.
        return shadowOf(((ImageView) views().findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a button of the posted notification and hands its intent to the service. */
    private void tap(int id) {
        // The click fires the button's PendingIntent, which Robolectric records as a started
        // service; deliver then checks its target and runs it.
        views().findViewById(id).performClick();
        deliver();
    }

    private ShadowService shadowService() {
        return shadowOf(service.get());
    }

    private void assertShown(String title) {
        assertNotNull(notification());
        // The service must still be in the foreground under the same id and must not have stopped
        // itself.
        assertEquals(310, shadowService().getLastForegroundNotificationId());
        assertFalse(shadowService().isStoppedBySelf());
        assertEquals(title, player.getTitle());
    }

    @Test
    public void leavingThePlayerShowsANotificationThatDrivesIt() throws Exception {
        playThenLeave(true);
        // With background playback on, the first intent carries the start action.
        assertEquals("com.example.mediaplayer.action_start", deliver().getAction());
        assertShown(first.getName());
        assertEquals(notification(), shadowService().getLastForegroundNotification());

        // After one second the time text reads position over duration: 00:01 over 02:05, the first
        // file's 125000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(first.getName(), text(R.id.title));
        assertEquals("00:01\n02:05", text(R.id.time));
        assertEquals(R.drawable.ic_player_pause_black, playIcon());

        // The play button toggles, so tapping it while playing pauses.
        tap(R.id.play);
        assertFalse(player.isPlaying());
        assertShown(first.getName());
        // Thirty minutes on, the rebuilt notification still shows the paused player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30).plusSeconds(1));
        // While paused, the position stays at 00:01 however far the clock runs, and the button
        // shows the play icon.
        assertShown(first.getName());
        assertEquals(first.getName(), text(R.id.title));
        assertEquals("00:01\n02:05", text(R.id.time));
        assertEquals(R.drawable.ic_player_play_black, playIcon());

        tap(R.id.play);
        assertTrue(player.isPlaying());
        // Next moves to the second file of the folder and keeps playing.
        tap(R.id.next);
        assertShown(second.getName());
        assertTrue(player.isPlaying());
        // The one-second updates keep the service's own beat, so the last one within 2 s comes 1 to 2 s in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(second.getName(), text(R.id.title));
        // 01:05 is the second file's 65000 ms, and the position counts from the start of that
        // file.
        assertEquals("00:01\n01:05", text(R.id.time));
        assertEquals(R.drawable.ic_player_pause_black, playIcon());
        tap(R.id.previous);
        assertShown(first.getName());
        assertTrue(player.isPlaying());

        // Close pauses the player, cancels the notification, leaves the foreground and stops the
        // service, all in one tap.
        tap(R.id.close);
        assertFalse(player.isPlaying());
        assertNull(notification());
        assertTrue(shadowService().isForegroundStopped());
        assertTrue(shadowService().isStoppedBySelf());
    }

    @Test
    public void leavingThePlayerWithBackgroundPlaybackOffPausesItAndStopsTheService() throws Exception {
        playThenLeave(false);
        // With background playback off, leaving sends the stop action instead, so the player is
        // paused and no notification is posted.
        assertEquals("com.example.mediaplayer.action_stop", deliver().getAction());
        assertFalse(player.isPlaying());
        assertNull(notification());
        assertTrue(shadowService().isStoppedBySelf());
    }

    @Test
    public void headphonesAndMediaButtonsActOnThePlayerWhileTheServiceRuns() throws Exception {
        playThenLeave(true);
        deliver();
        // Exactly one legacy media-button registration, aimed at MediaBroadcastReceiver, shows
        // that the service took the media keys.
        List<PendingIntent> mediaButtonReceivers = mediaButtonReceivers();
        assertEquals(1, mediaButtonReceivers.size());
        ComponentName receiver = shadowOf(mediaButtonReceivers.get(0)).getSavedIntent().getComponent();
        assertEquals(new ComponentName(app, MediaBroadcastReceiver.class), receiver);
        // One receiver for ACTION_AUDIO_BECOMING_NOISY, the broadcast sent when headphones are
        // unplugged, must be registered while the service runs.
        assertEquals(1, noisyReceivers());

        // Unplugging the headphones pauses playback.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(player.isPlaying());

        // A key-down does nothing to play control, so the player stays paused.
        press(receiver, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(player.isPlaying());
        int[] toggles = {KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_STOP,
                KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY};
        // The state after each key-up in turn: the hook and play-pause keys toggle, play and pause
        // set a state, and stop pauses. Play while already playing keeps playing, which the last
        // two entries check.
        boolean[] playing = {true, false, true, false, true, false, true, true};
        for (int i = 0; i < toggles.length; i++) {
            press(receiver, KeyEvent.ACTION_UP, toggles[i]);
            assertEquals(KeyEvent.keyCodeToString(toggles[i]), playing[i], player.isPlaying());
        }
        int[] moves = {KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_REWIND};
        for (int i = 0; i < moves.length; i++) {
            String title = player.getTitle();
            // A key-down must not change the track; only the key-up does.
            press(receiver, KeyEvent.ACTION_DOWN, moves[i]);
            assertEquals(title, player.getTitle());
            press(receiver, KeyEvent.ACTION_UP, moves[i]);
            // Even steps land on the second file and odd steps on the first: next and fast-forward
            // step forward, and previous and rewind step back, between just two files.
            assertEquals(KeyEvent.keyCodeToString(moves[i]), (i % 2 == 0 ? second : first).getName(), player.getTitle());
            assertTrue(player.isPlaying());
        }

        // Closing the player while the notification shows takes it away and stops the service.
        activity.destroy();
        // Destroying the activity while the service runs sends the stop action, which removes the
        // notification and stops the service.
        assertEquals("com.example.mediaplayer.action_stop", deliver().getAction());
        assertNull(notification());
        assertTrue(shadowService().isStoppedBySelf());
        // Destroying the service must drop both the noisy receiver and the media-button
        // registration, so both counts reach 0; the field is set to null so tearDown does not
        // destroy it twice.
        service.destroy();
        service = null;
        assertEquals(0, noisyReceivers());
        assertEquals(0, mediaButtonReceivers().size());
    }

    /** A media key as the system hands it to the receiver registered for media buttons. */
    private void press(ComponentName receiver, int action, int keyCode) {
        // Sending the broadcast to the registered component, with the key event as an extra, is
        // how the system hands a media key to a legacy receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(receiver)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        idle();
    }

    private List<PendingIntent> mediaButtonReceivers() {
        // mSessions is a private field of the platform helper, keyed by the media-button
        // PendingIntent, so it is reached through reflection.
        Map<PendingIntent, ?> sessions = ReflectionHelpers.getField(MediaSessionLegacyHelper.getHelper(app), "mSessions");
        return new ArrayList<>(sessions.keySet());
    }

    private int noisyReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Counts every dynamically registered receiver whose filter includes the noisy action.
            if (wrapper.getIntentFilter().hasAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) count++;
        }
        return count;
    }
}
