/*
 * Receives media-button broadcasts and turns each released key into a call on the player fragment
 * singleton. Only ACTION_MEDIA_BUTTON intents are handled; any other action is ignored. The key
 * codes fall into five groups. Toggle keys call onClickPlay. Forward-style keys call onClickNext
 * and backward-style keys call onClickPrevious. Play and record call start. Stop, pause and the
 * menu, eject, audio-track and close keys call pause. NotificationService registers this class as
 * the media-button receiver, so these presses reach the same fragment that the notification
 * controls drive.
 */
package sollebex.nikunj.karasava.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import sollebex.nikunj.karasava.fragment.PlayerFragment;
import sollebex.nikunj.karasava.util.Constants;
import sollebex.nikunj.karasava.util.Logger;

public class MediaBroadcastReceiver extends BroadcastReceiver implements
        Constants {
    /**
     * Fetched lazily on the first media-button broadcast and then reused by this receiver
     * instance.
     */
    private PlayerFragment mPlayerFragment;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(
                Intent.ACTION_MEDIA_BUTTON)) {
            if (mPlayerFragment == null)
                mPlayerFragment = PlayerFragment.getInstance();

            KeyEvent keyevent = intent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A single press delivers a down and an up event. Acting only on ACTION_UP makes each
            // press trigger one command instead of two.
            if (keyevent.getAction() != KeyEvent.ACTION_UP)
                return;

            switch (keyevent.getKeyCode()) {
                // The headset hook behaves like play/pause and toggles playback through
                // onClickPlay.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    Logger.d("keycode: headset hook");
                    mPlayerFragment.onClickPlay();
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Logger.d("keycode: next");
                    mPlayerFragment.onClickNext();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Logger.d("keycode: previous");
                    mPlayerFragment.onClickPrevious();
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    Logger.d("keycode: stop");
                    mPlayerFragment.pause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Logger.d("keycode: pause");
                    mPlayerFragment.pause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Logger.d("keycode: play");
                    mPlayerFragment.start();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    Logger.d("keycode: play pause");
                    mPlayerFragment.onClickPlay();
                    break;
                // Rewind does not seek; it moves to the previous item, the same as the previous
                // key.
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    Logger.d("keycode: rewind");
                    mPlayerFragment.onClickPrevious();
                    break;
                // Record does not record; it just starts playback.
                case KeyEvent.KEYCODE_MEDIA_RECORD:
                    Logger.d("keycode: record");
                    mPlayerFragment.start();
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    Logger.d("keycode: fast forward");
                    mPlayerFragment.onClickNext();
                    break;
                // Eject, top menu, audio track and close all only pause; none of them stops or
                // closes the player.
                case KeyEvent.KEYCODE_MEDIA_EJECT:
                    Logger.d("keycode: eject");
                    mPlayerFragment.pause();
                    break;
                // Skip and step keys reuse the next and previous handlers, so they change item
                // rather than seek within it.
                case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:
                    Logger.d("keycode: skip forward");
                    mPlayerFragment.onClickNext();
                    break;
                case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
                    Logger.d("keycode: skip backward");
                    mPlayerFragment.onClickPrevious();
                    break;
                case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
                    Logger.d("keycode: step forward");
                    mPlayerFragment.onClickNext();
                    break;
                case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
                    Logger.d("keycode: step backward");
                    mPlayerFragment.onClickPrevious();
                    break;
                case KeyEvent.KEYCODE_MEDIA_TOP_MENU:
                    Logger.d("keycode: top menu");
                    mPlayerFragment.pause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK:
                    Logger.d("keycode: audio track");
                    mPlayerFragment.pause();
                    break;
                case KeyEvent.KEYCODE_MEDIA_CLOSE:
                    Logger.d("keycode: close");
                    mPlayerFragment.pause();
                    break;
            }
        }
    }
}
