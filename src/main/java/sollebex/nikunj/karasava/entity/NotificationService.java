/*
 * Runs as a foreground service that shows a custom notification with previous, play, next and
 * close buttons for the player fragment singleton. onCreate sets up three things. It pauses
 * playback when audio is about to become noisy. It registers MediaBroadcastReceiver for hardware
 * media buttons. It starts two self-reposting tasks: one refreshes the notification every second
 * and one rebuilds it every 30 minutes. The notification's buttons send start intents back to this
 * service, and onStartCommand dispatches them to the fragment. The action_start command must run
 * showNotification before the first one-second tick, otherwise updateNotification finds no views
 * and stops the service. onDestroy undoes the receiver registrations and removes both tasks.
 */
package sollebex.nikunj.karasava.entity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.RemoteViews;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.activity.PlayerActivity;
import sollebex.nikunj.karasava.fragment.PlayerFragment;
import sollebex.nikunj.karasava.util.Constants;

public class NotificationService extends Service implements Constants {
    /**
     * Built by showNotification and re-posted by updateNotification under the same id, 310.
     */
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private BroadcastReceiver mBroadcastReceiver;
    private ComponentName mComponentName;
    private AudioManager mAudioManager;
    private PlayerFragment mPlayerFragment;
    /**
     * Null until showNotification runs. updateNotification treats null as "never started" and
     * stops the service.
     */
    private RemoteViews mRemoteViews;
    private Handler mUpdateHandler;
    private Handler mResetHandler;
    private Runnable mUpdate;
    private Runnable mReset;

    @Override
    public void onCreate() {
        super.onCreate();
        // Each run reposts itself before updating, so it keeps firing once a second until
        // onDestroy removes it.
        this.mUpdate = new Runnable() {
            @Override
            public void run() {
                mUpdateHandler.postDelayed(this, 1000);
                updateNotification();
            }
        };
        // Reposts itself every 1800000 ms, which is 30 minutes, and then rebuilds the notification
        // from scratch.
        this.mReset = new Runnable() {
            @Override
            public void run() {
                mResetHandler.postDelayed(this, 1800000);
                resetNotification();
            }
        };
        // Taken once when the service is created; every command and refresh uses this same
        // instance.
        mPlayerFragment = PlayerFragment.getInstance();
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_AUDIO_BECOMING_NOISY is sent, for example, when headphones are unplugged.
                // Pausing keeps playback from switching to the speaker.
                if (intent.getAction().equals(
                        AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                    mPlayerFragment.pause();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mBroadcastReceiver, intentFilter);

        // Points the system's media-button events at MediaBroadcastReceiver in this package.
        // onDestroy unregisters the same component.
        mComponentName = new ComponentName(this.getPackageName(),
                MediaBroadcastReceiver.class.getName());
        mAudioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
        mAudioManager.registerMediaButtonEventReceiver(mComponentName);

        mUpdateHandler = new Handler();
        mResetHandler = new Handler();
        // Both tasks start delayed, so the first refresh comes one second after creation and the
        // first rebuild after 30 minutes.
        mUpdateHandler.postDelayed(mUpdate, 1000);
        mResetHandler.postDelayed(mReset, 1800000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each registration and posted task from onCreate is undone here. Without this the
        // receiver would leak and the runnables would keep calling into a destroyed service.
        unregisterReceiver(mBroadcastReceiver);

        mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);

        mUpdateHandler.removeCallbacks(mUpdate);
        mResetHandler.removeCallbacks(mReset);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only driven through start
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A command is ignored, and the service stops, only when the intent is null or the player
        // is gone. The stop action stops the service itself.
        if (intent != null && mPlayerFragment.isAlive()) {
            final String action = intent.getAction();
            // Unknown actions match no case and are ignored, and the service keeps running.
            Log.e("action.hashCode()", action.hashCode() + ":");
            switch (action) {
                case "com.example.mediaplayer.action_previous":
                    mPlayerFragment.onClickPrevious();
                    break;
                case "com.example.mediaplayer.action_play":
                    mPlayerFragment.onClickPlay();
                    break;
                case "com.example.mediaplayer.action_next":
                    mPlayerFragment.onClickNext();
                    break;
                case "com.example.mediaplayer.action_start":
                    showNotification();
                    break;
                case "com.example.mediaplayer.action_stop":
                    mPlayerFragment.pause();
                    // stopForeground(true) also removes the notification before the service stops
                    // itself.
                    stopForeground(true);
                    stopSelf();
                    break;
            }
        } else {
            stopForeground(true);
            stopSelf();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents arrive.
        return Service.START_NOT_STICKY;
    }

    private void showNotification() {

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // A true preference gives bright 0, which selects black text and icons. The preference
        // defaults to true on Lollipop (API 21) and later and to false below that, which selects
        // white.
        int bright = preferences.getBoolean("key_controller_color",
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? 0
                : 1;
        int color = bright == 0 ? Color.BLACK : Color.WHITE;
        int previous = bright == 0 ? R.drawable.ic_player_previous_black
                : R.drawable.ic_player_previous_white;
        int pause = bright == 0 ? R.drawable.ic_player_pause_black
                : R.drawable.ic_player_pause_white;
        int next = bright == 0 ? R.drawable.ic_player_next_black
                : R.drawable.ic_player_next_white;
        int cancel = bright == 0 ? R.drawable.ic_player_cancel_black
                : R.drawable.ic_player_cancel_white;
        int icon = bright == 0 ? R.drawable.ic_player_icon_black
                : R.drawable.ic_player_icon_white;

        // A fresh RemoteViews is built on every call. Title and time start empty and are filled by
        // the next one-second refresh.
        mRemoteViews = new RemoteViews(getPackageName(),
                R.layout.notification);
        mRemoteViews.setImageViewResource(R.id.app_icon, R.mipmap.ic_launcher);
        mRemoteViews.setTextViewText(R.id.title, "");
        mRemoteViews.setTextColor(R.id.title, color);
        mRemoteViews.setImageViewResource(R.id.previous, previous);
        // The play slot first shows the pause icon. updateNotification then switches it according
        // to isPlaying.
        mRemoteViews.setImageViewResource(R.id.play, pause);
        mRemoteViews.setImageViewResource(R.id.next, next);
        mRemoteViews.setImageViewResource(R.id.close, cancel);
        mRemoteViews.setTextViewText(R.id.time, "");
        mRemoteViews.setTextColor(R.id.time, color);

        Intent notificationIntent = new Intent(getApplicationContext(),
                PlayerActivity.class);
        notificationIntent.setAction("com.example.mediaplayer.action_main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent previousIntent = new Intent(getApplicationContext(),
                NotificationService.class);
        previousIntent.setAction("com.example.mediaplayer.action_previous");
        // All four service PendingIntents use request code 0 but carry different actions. Intents
        // that differ in action are not considered equal, so each button keeps its own
        // PendingIntent instead of overwriting the others.
        PendingIntent ppreviousIntent = PendingIntent.getService(
                getApplicationContext(), 0, previousIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent playIntent = new Intent(getApplicationContext(),
                NotificationService.class);
        playIntent.setAction("com.example.mediaplayer.action_play");
        PendingIntent pplayIntent = PendingIntent.getService(
                getApplicationContext(), 0, playIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent nextIntent = new Intent(getApplicationContext(),
                NotificationService.class);
        nextIntent.setAction("com.example.mediaplayer.action_next");
        PendingIntent pnextIntent = PendingIntent.getService(
                getApplicationContext(), 0, nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent closeIntent = new Intent(getApplicationContext(),
                NotificationService.class);
        closeIntent.setAction("com.example.mediaplayer.action_stop");
        PendingIntent pcloseIntent = PendingIntent.getService(
                getApplicationContext(), 0, closeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mRemoteViews.setOnClickPendingIntent(R.id.previous,
                ppreviousIntent);
        mRemoteViews.setOnClickPendingIntent(R.id.play, pplayIntent);
        mRemoteViews.setOnClickPendingIntent(R.id.next, pnextIntent);
        mRemoteViews.setOnClickPendingIntent(R.id.close, pcloseIntent);
        // On API 21 and later the custom view is the regular notification content. Below that, the
        // notification is built without content and the view is attached only as the expanded
        // bigContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.e("Here", "21");
            mNotification = new Notification.Builder(getApplicationContext())
                    .setContent(mRemoteViews).setSmallIcon(icon)
                    .setContentIntent(pendingIntent).build();
        } else {
            Log.e("Here", "21down");
            mNotification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(icon).setContentIntent(pendingIntent).build();
            mNotification.bigContentView = mRemoteViews;
        }
        // Id 310 is shared with updateNotification's notify calls, so each refresh replaces this
        // notification instead of adding a new one.
        startForeground(310, mNotification);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(310, mNotification);
    }

    /**
     * Runs every second. It re-reads the colour preference, swaps the play/pause icon to match
     * isPlaying, and writes the current title and time string. These changes go into the
     * RemoteViews object held by mNotification, and notify pushes them to the shade.
     */
    private void updateNotification() {

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        int bright = preferences.getBoolean("key_controller_color",
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? 0
                : 1;

        int pause = bright == 0 ? R.drawable.ic_player_pause_black
                : R.drawable.ic_player_pause_white;
        int play = bright == 0 ? R.drawable.ic_player_play_black
                : R.drawable.ic_player_play_white;

        // Reached when no action_start has run yet. The service then stops, and onDestroy cancels
        // both repeating tasks.
        if (mRemoteViews == null) {
            stopForeground(true);
            stopSelf();
        } else {
            if (mPlayerFragment.isPlaying()) {
                mRemoteViews.setImageViewResource(R.id.play, pause);
            } else {
                mRemoteViews.setImageViewResource(R.id.play, play);
            }
            mRemoteViews.setTextViewText(R.id.title, mPlayerFragment.getTitle());
            mRemoteViews.setTextViewText(R.id.time,
                    mPlayerFragment.getTimeString());
            mNotificationManager.notify(310, mNotification);
        }
    }

    /**
     * Leaves foreground and rebuilds through showNotification, which replaces mRemoteViews with a
     * new object. This drops the view changes that the per-second updates kept applying to the old
     * one.
     */
    private void resetNotification() {
        stopForeground(true);
        showNotification();
    }
}
