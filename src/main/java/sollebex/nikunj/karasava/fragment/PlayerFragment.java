/*
 * Full-screen media player for one file taken from its folder, played by a single MediaPlayer that
 * draws onto a TextureView, with controls for play, previous/next, repeat, shuffle, sleep timer,
 * speed, brightness, volume, seeking and lock. setFilePath must run before onViewCreated;
 * otherwise the activity finishes. onViewCreated wires every listener, builds the player, loads
 * the folder playlist and calls prepareMediaPlayer, whose asynchronous onPrepared callback starts
 * playback. mPlaylist and mCurrentIndex pick the file, mRepeatType steers next/previous, and
 * mIsPlaying records whether playback should resume after a drag, gesture or call. A 100 ms
 * Handler tick refreshes the time label while resumed, and onDestroy saves the resume position and
 * releases the player.
 */
package sollebex.nikunj.karasava.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.activity.PlaylistActivity;
import sollebex.nikunj.karasava.activity.SettingsActivity;
import sollebex.nikunj.karasava.dialog.DialogListener;
import sollebex.nikunj.karasava.dialog.ListDialogFragment;
import sollebex.nikunj.karasava.dialog.MessageDialogFragment;
import sollebex.nikunj.karasava.entity.ColorDataManager;
import sollebex.nikunj.karasava.entity.NotificationService;
import sollebex.nikunj.karasava.entity.SearchFileManager;
import sollebex.nikunj.karasava.util.Constants;
import sollebex.nikunj.karasava.util.Logger;
import sollebex.nikunj.karasava.util.MyUtil;

/**
 * Acts as its own SurfaceTextureListener, so the TextureView hands its surface straight to the
 * player. As DialogListener it receives the sleep-timer choice and the resume-playback answer
 * through onDialogAction.
 */
public class PlayerFragment extends Fragment implements Constants, DialogListener, TextureView.SurfaceTextureListener {
    /**
     * Created lazily by getInstance and returned on every later call, so other code reaches the
     * same fragment through it.
     */
    private static PlayerFragment sInstance;

    /**
     * Default shared preferences, assigned in onCreateView; onClickPlay reads the "bool" flag
     * written there to decide whether pausing loads an interstitial ad.
     */
    SharedPreferences preferences;
    private Activity mActivity;
    private View mRootView;

    private View mDecorView;

    private TextureView mTextureView;
    private GestureDetector mGestureDetector;

    private View mTopArea;
    private View mBottomArea;
    private View mLeftArea;
    private View mRightArea;

    private ImageView mAudioIcon;

    private Button mButtonUnlock;
    private Button mButtonRepeat;
    private Button mButtonShuffle;
    private Button mButtonTimer;
    private Button mButtonPlaylist;
    private Button mButtonSettings;
    private Button mButtonLock;
    private Button mButtonPrevious;
    private Button mButtonPlay;
    private Button mButtonNext;
    private Button mButtonRotate;
    private Button mButtonBrightness;
    private Button mButtonSoundVolume;
    private Button mButtonFastForwardTenSec;
    private Button mButtonRewindTenSec;

    private TextView mInformation;
    private TextView mTitle;
    private TextView mTime;
    private TextView mSpeed;

    private SeekBar mSeekBarSpeed;
    private SeekBar mSeekBarBrightness;
    private SeekBar mSeekBarSoundVolume;

    private SeekBar mSeekBar;

    /**
     * Created in onViewCreated and set to null in onDestroy. start, pause, isPlaying and isAlive
     * check for null, but the click, seek and gesture handlers call it directly.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Only created on API 23 and later; every use sits behind the same SDK check or inside code
     * that only runs after it.
     */
    private PlaybackParams mPlaybackParams;

    AudioManager audioManager;

    /**
     * Playback order used by next and previous; shuffle reorders this list in place.
     */
    private List<File> mPlaylist;
    /**
     * Folder order captured when the playlist is loaded, so turning shuffle off can rebuild
     * mPlaylist and find the current file again.
     */
    private List<File> mOriginalPlaylist;

    /**
     * Path handed in through setFilePath. prepareMediaPlayer offers to resume only when the file
     * it is about to play equals this path.
     */
    private String mFilePath;
    /**
     * Index into mPlaylist of the file now loaded; indexOf leaves it at -1 when the path is not in
     * the list.
     */
    private int mCurrentIndex;
    /**
     * Length of the prepared file in milliseconds, set in onPrepared; it is also the main seek
     * bar's maximum, so seek-bar progress is a position in ms.
     */
    private int mDuration;

    /**
     * 0 stops at the list ends, 1 wraps around the list and 2 replays the same file, as
     * onClickNext and onClickPrevious switch on it; the starting value is 1.
     */
    private int mRepeatType;
    /**
     * Position 0 to 5 chosen in the timer dialog; setTimer maps it to off, 15, 30, 60, 90 or 120
     * minutes.
     */
    private int mTimerType;

    private boolean mIsShuffle;
    private boolean mIsLock;
    private boolean mIsLandscape;
    /**
     * Holds "was playing before an interruption". A seek-bar drag, a scroll gesture or a ringing
     * call sets it before pausing; whoever resumes clears it and then calls start, so playback
     * resumes only once.
     */
    private boolean mIsPlaying;
    private PhoneStateListener mPhoneStateListener;
    /**
     * Set while the speed bar or the main seek bar is in use, so the delayed auto-hide leaves the
     * controls up once; that runnable then clears it.
     */
    private boolean mIsEditing;

    private Handler mChangeTimeHandler;
    private Handler mSleepTimerHandler;

    /**
     * Reposts itself every 100 ms, so the time label and seek bar track playback until onPause or
     * onDestroy removes the callback.
     */
    private Runnable mChangeTime = new Runnable()
    {
        public void run()
        {
            changeTime(mMediaPlayer.getCurrentPosition());
            mChangeTimeHandler.postDelayed(this, 100);}
    };

    /**
     * Finishing the activity leads to onDestroy, which saves the position and releases the player,
     * so playback stops when the sleep timer fires.
     */
    private Runnable mSleepTimer = new Runnable() {
        public void run() {
            mActivity.finish();
        }
    };
    InterstitialAd interstitialAds;
    /**
     * Builds a new interstitial on each call, requests it with child-directed treatment and shows
     * it from onAdLoaded as soon as it is ready. A failed load is only passed to the superclass,
     * and playback is not affected either way.
     */
    public void loadads(){
        interstitialAds = new InterstitialAd(getActivity());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));

        AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)
                .build();

        interstitialAds.loadAd(adRequest);

        interstitialAds.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAds.isLoaded())
                {interstitialAds.show();}
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }
        });


    }

    /**
     * Lazily creates the fragment on the first call and returns that same instance on every later
     * call.
     */
    public static PlayerFragment getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerFragment();
        }
        return sInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.fragment_player, container, false);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        mAudioIcon = mRootView.findViewById(R.id.audio_icon);

        mTextureView = mRootView.findViewById(R.id.texture_view);

        mTopArea = mRootView.findViewById(R.id.top_area);
        mBottomArea = mRootView.findViewById(R.id.bottom_area);
        mLeftArea = mRootView.findViewById(R.id.left_area);
        mRightArea = mRootView.findViewById(R.id.right_area);

        mButtonUnlock = mRootView.findViewById(R.id.unlock);
        mButtonRepeat = mRootView.findViewById(R.id.repeat);
        mButtonShuffle = mRootView.findViewById(R.id.shuffle);
        mButtonTimer = mRootView.findViewById(R.id.timer);
        mButtonPlaylist = mRootView.findViewById(R.id.playlist);
        mButtonSettings = mRootView.findViewById(R.id.settings);
        mButtonLock = mRootView.findViewById(R.id.lock);
        mButtonPrevious = mRootView.findViewById(R.id.previous);
        mButtonPlay = mRootView.findViewById(R.id.play);
        mButtonNext = mRootView.findViewById(R.id.next);
        mButtonRotate = mRootView.findViewById(R.id.rotate);
        mButtonBrightness = mRootView.findViewById(R.id.brightness);
        mButtonSoundVolume = mRootView.findViewById(R.id.sound_volume);
        mButtonFastForwardTenSec = mRootView.findViewById(R.id.fast_forward_ten_sec);
        mButtonRewindTenSec = mRootView.findViewById(R.id.rewind_ten_sec);

        mInformation = mRootView.findViewById(R.id.information);
        mTitle = mRootView.findViewById(R.id.title);
        mTime = mRootView.findViewById(R.id.time);
        mSpeed = mRootView.findViewById(R.id.speed);

        mSeekBarSpeed = mRootView.findViewById(R.id.seek_bar_speed);
        mSeekBarBrightness = mRootView.findViewById(R.id.seek_bar_brightness);
        mSeekBarSoundVolume = mRootView.findViewById(R.id.seek_bar_sound_volume);
        mSeekBar = mRootView.findViewById(R.id.seek_bar);


        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Ads are enabled once the configured ad date has been reached
        try {
            // Both dates go through the same dd/MM/yyyy pattern. Formatting now and parsing it
            // back drops the time of day, so the comparison is by calendar day: on the ad date
            // itself compareTo returns 0 and the flag becomes true.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String dateInString = this.getResources().getString(R.string.ad_date);
            Date adDate = sdf.parse(dateInString);

            Calendar cal = Calendar.getInstance();

            String todayDate= sdf.format(cal.getTime());
            Date today = sdf.parse(todayDate);


            // The ad date is on or before today, so "bool" is stored as true; a later date stores
            // false.
            if (adDate.compareTo(today) <= 0) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("bool", true);
                editor.apply();


            } else {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("bool", false);
                editor.apply();

            }
        }catch (Exception e) {
            // A string the pattern cannot parse ends up here and leaves the stored flag as it was.
            e.printStackTrace();
        }


        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActivity = getActivity();

        // On finger lift this resumes playback that a scroll seek paused, then hides the position
        // overlay. Every event is still passed to the gesture detector.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mIsPlaying) {
                        mIsPlaying = false;
                        start();
                    }
                    mInformation.setVisibility(View.GONE);
                }
                return mGestureDetector.onTouchEvent(event);
            }
        });

        mAudioIcon.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_file_type_music, 4));

        // Shuffle and timer both start off, so their buttons begin dimmed just as recolorAll would
        // show them.
        mButtonShuffle.setAlpha(0.5f);
        mButtonTimer.setAlpha(0.5f);

        mButtonUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickLock();
            }
        });

        mButtonRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickRepeat();
            }
        });

        mButtonShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickShuffle();
            }
        });

        mButtonTimer.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                onClickTimer();
            }
        });

        mButtonPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPlaylist();
            }
        });

        mButtonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSettings();
            }
        });

        mButtonLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickLock();
            }
        });

        mButtonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPrevious();
            }
        });

        mButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPlay();
            }
        });

        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickNext();
            }
        });

        mButtonRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickRotate();
            }
        });

        mButtonBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBrightness();
            }
        });

        mButtonSoundVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSoundVolume();
            }
        });

        mButtonFastForwardTenSec.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                onClickFastForwardTenSec();
            }
        });

        mButtonRewindTenSec.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                onClickRewindTenSec();
            }
        });

        // Each button dims while pressed and returns to full opacity on release. Returning false
        // lets the click listener still receive the tap.
        mButtonUnlock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonUnlock.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonUnlock.setAlpha(1f);
                }
                return false;
            }
        });

        mButtonRepeat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonRepeat.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonRepeat.setAlpha(1f);
                }
                return false;
            }
        });

        mButtonShuffle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonShuffle.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonShuffle.setAlpha(1f);
                }
                return false;
            }
        });

        mButtonTimer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonTimer.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The timer button stays dimmed after release while no timer is set, matching
                    // the off state drawn by setTimer.
                    if (mTimerType != 0) {
                        mButtonTimer.setAlpha(1f);
                    }
                }
                return false;
            }
        });

        mButtonPlaylist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonPlaylist.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonPlaylist.setAlpha(1f);
                }
                return false;
            }
        });

        mButtonSettings.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonSettings.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonSettings.setAlpha(1f);
                }
                return false;
            }
        });

        mButtonLock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonLock.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonLock.setAlpha(1f);
                }
                return false;
            }
        });

        mButtonPrevious.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonPrevious.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonPrevious.setAlpha(1f);
                }
                return false;
            }
        });

        mButtonPlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonPlay.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonPlay.setAlpha(1f);
                }
                return false;
            }
        });

        mButtonNext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonNext.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonNext.setAlpha(1f);
                }
                return false;
            }
        });

        mButtonRotate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonRotate.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonRotate.setAlpha(1f);
                }
                return false;
            }
        });

        mButtonBrightness.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonBrightness.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonBrightness.setAlpha(1f);
                }
                return false;
            }
        });

        mButtonSoundVolume.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonSoundVolume.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonSoundVolume.setAlpha(1f);
                }
                return false;
            }
        });

        mButtonFastForwardTenSec.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonFastForwardTenSec.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonFastForwardTenSec.setAlpha(1f);
                }
                return false;
            }
        });

        mButtonRewindTenSec.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mButtonRewindTenSec.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mButtonRewindTenSec.setAlpha(1f);
                }
                return false;
            }
        });

        mSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback speed needs PlaybackParams, which exists only from API 23.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Toast.makeText(mActivity, R.string.change_playback_speed_os, Toast.LENGTH_SHORT).show();
                } else {
                    // The speed bar opens only when getFileType of the current title returns 2;
                    // for other values a toast is shown instead.
                    if (MyUtil.getFileType(getTitle()) == 2) {
                        mIsEditing = true;

                        mLeftArea.setVisibility(View.GONE);
                        mRightArea.setVisibility(View.GONE);
                        mSeekBarSpeed.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(mActivity, R.string.change_playback_speed_file, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Speed changes only come from the user, and they reach the player only under the same API
        // and file-type checks used when the bar was opened.
        mSeekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (MyUtil.getFileType(getTitle()) == 2) {


                            // Progress 0 to 14 becomes (progress + 1) × 0.2: the initial progress
                            // 4 gives 1.0x, 0 gives 0.2x and 14 gives 3.0x. The label is formatted
                            // to one decimal place.
                            BigDecimal bd = new BigDecimal((progress + 1) * 0.2);
                            bd.setScale(1, BigDecimal.ROUND_DOWN);
                            mSpeed.setText(String.format(Locale.US, "%1$.1f x", bd.floatValue()));
                            mPlaybackParams.setSpeed(bd.floatValue());
                            // The speed goes into the shared mPlaybackParams, so onPrepared
                            // applies the same speed again to the next file.
                            mMediaPlayer.setPlaybackParams(mPlaybackParams);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the speed bar resumes playback, so the new speed can be heard at once.
                start();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mSeekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (MyUtil.getFileType(getTitle()) == 2) {
                        WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();
                        // Progress 0 to 10 divided by 10 gives the window brightness 0.0 to 1.0;
                        // progress 7 sets 0.7. This only happens when getFileType returns 2.
                        layoutParams.screenBrightness = (float) progress / 10;
                        mActivity.getWindow().setAttributes(layoutParams);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The level is stored on release so onViewCreated and onClickBrightness can
                // restore it next time.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
                editor.putInt("key_player_brightness", seekBar.getProgress());
                editor.apply();
            }
        });
        mSeekBarSoundVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress seen at the last change, first taken when the drag starts.
            private int mCurrentProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (progress > mCurrentProgress) {
                    } else if (progress < mCurrentProgress) {

                    }

                    Log.e("Hell","Volume");
                    // The bar's maximum was set to the stream's maximum in onClickSoundVolume, so
                    // progress is used directly as the STREAM_MUSIC volume index. Flags 0 means no
                    // system volume panel is shown.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress,0);
                    mCurrentProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mCurrentProgress = mSeekBarSoundVolume.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The bar's maximum is mDuration, so progress is already a position in
                    // milliseconds and can go straight to seekTo and the label.
                    mMediaPlayer.seekTo(progress);
                    changeTime(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The playing state is remembered before pausing for the drag; onStopTrackingTouch
                // resumes only if playback was running, so a paused file stays paused.
                mIsEditing = true;
                mIsPlaying = mMediaPlayer.isPlaying();
                pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mIsPlaying) {
                    mIsPlaying = false;
                    start();
                }
            }
        });

        mDecorView = mActivity.getWindow().getDecorView();
        // The system bars and the player controls are shown and hidden together. Hiding the bars
        // through setSystemUiVisibility ends up here, and so does the system bringing them back
        // after a touch.
        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Any value but SYSTEM_UI_FLAG_VISIBLE means the system bars were hidden, so all
                // player controls and pop-up seek bars are hidden with them.
                if (visibility != View.SYSTEM_UI_FLAG_VISIBLE) {
                    mButtonUnlock.setVisibility(View.GONE);

                    mTopArea.setVisibility(View.GONE);
                    mBottomArea.setVisibility(View.GONE);
                    mLeftArea.setVisibility(View.GONE);
                    mRightArea.setVisibility(View.GONE);
                    mSeekBarSpeed.setVisibility(View.GONE);
                    mSeekBarBrightness.setVisibility(View.GONE);
                    mSeekBarSoundVolume.setVisibility(View.GONE);
                } else {
                    // While locked, only the unlock button appears, and the bars are hidden again
                    // after one second.
                    if (mIsLock) {
                        mButtonUnlock.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setSystemUiVisibility();
                            }
                        }, 1000);
                    } else {
                        mTopArea.setVisibility(View.VISIBLE);
                        mBottomArea.setVisibility(View.VISIBLE);
                        mLeftArea.setVisibility(View.VISIBLE);
                        mRightArea.setVisibility(View.VISIBLE);

                        // After two seconds the controls hide again, if the auto-hide preference
                        // (default on) is set and no seek or speed edit started in the meantime;
                        // the one-shot edit flag is then cleared.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("key_ui_auto_hide", true)) {
                                    if (!mIsEditing) {
                                        setSystemUiVisibility();
                                    }
                                }
                                mIsEditing = false;
                            }
                        }, 2000);
                    }
                }
            }
        });

        // One player serves the whole session; prepareMediaPlayer resets it and loads each new
        // file into it.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Runs after prepareAsync finishes. The view is sized to the video, the title and duration
        // are set, the current speed is applied again, and playback starts on its own.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                updateVideoSize();

                mTitle.setText(getTitle());
                mDuration = mediaPlayer.getDuration();
                // Matching the seek bar's maximum to the duration lets progress and seek positions
                // share one unit, milliseconds.
                mSeekBar.setMax(mDuration);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mMediaPlayer.setPlaybackParams(mPlaybackParams);
                }
                start();
            }
        });

        // The finished file's saved resume position is removed so it opens from the start next
        // time. After a one-second sleep, playback moves on through onClickNext when continuous
        // playback is on (the default).
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);

                try {
                    File file = mPlaylist.get(mCurrentIndex);
                    if (file != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        // The key combines a fixed prefix with the file path, so each file has its
                        // own saved position; onDestroy and onDialogAction use the same key.
                        editor.remove("key_resume_playback_" + file.getPath());
                        editor.apply();
                    }

                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (preferences.getBoolean("key_continuous_playback", true)) {
                    onClickNext();
                }
            }
        });

        // Taps hide the system bars, and horizontal scrolling seeks. onDown returns true so the
        // detector keeps getting the rest of each gesture.
        mGestureDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                // Hiding the bars sets off the visibility listener, which hides every control area
                // with them.
                setSystemUiVisibility();

                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1.getX() < e2.getX()) {
                    Log.e("swipe performed", "Left to Right swipe performed");
                }

                if (e1.getX() > e2.getX()) {
                    Log.e("swipe performed", "Right to Left swipe performed");
                }

                if (e1.getY() < e2.getY()) {
                    Log.e("swipe performed", "Up to Down swipe performed");
                }

                if (e1.getY() > e2.getY()) {
                    Log.e("swipe performed", "Down to Up swipe performed");
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e1.getX() < e2.getX()) {
                    Log.e("onScroll performed", "Left to Right swipe performed");
                }

                if (e1.getX() > e2.getX()) {
                    Log.e("onScroll performed", "Right to Left swipe performed");
                }

                if (e1.getY() < e2.getY()) {
                    Log.e("onScroll performed", "Up to Down swipe performed");
                }

                if (e1.getY() > e2.getY()) {
                    Log.e("onScroll performed", "Down to Up swipe performed");
                }

                // Scroll seeking is ignored while locked. Otherwise playback is paused and
                // remembered, so the root touch listener resumes it on lift.
                if (!mIsLock) {


                    if (mMediaPlayer.isPlaying()) {
                        mIsPlaying = true;
                        pause();
                    }

                    int currentPosition = mMediaPlayer.getCurrentPosition();
                    // Seeking goes ahead while the position is within the duration, or when
                    // distanceX is positive, which moves the position back.
                    if (currentPosition <= mDuration || distanceX > 0) {
                        // Seconds and minutes are each taken modulo 60: 125,000 ms gives 125 s,
                        // shown as "02:05". Hours are dropped, so 3,725,000 ms also shows "02:05".
                        int rem_seconds = (currentPosition / 1000) - (currentPosition / 1000 / 60) * 60;
                        int rem_minute = (currentPosition / 1000 / 60) - (currentPosition / 1000 / 60 / 60 * 60);

                        if (mInformation.getVisibility() != View.VISIBLE) {
                            mInformation.setVisibility(View.VISIBLE);
                        }

                        mInformation.setText(String.format(Locale.US, "%02d:%02d", rem_minute, rem_seconds));

                        // Horizontal scrolling seeks through the media
                        mMediaPlayer.seekTo(currentPosition - ((int) distanceX * 100));



                    }
                }

                return true;
            }
        });

        TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call records whether playback was running and pauses it. Going off-hook pauses
        // it too, and returning to idle resumes it only if it was running when the phone rang.
        telephonyManager.listen(mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        mIsPlaying = mMediaPlayer.isPlaying();
                        pause();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        pause();
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (mIsPlaying) {
                            mIsPlaying = false;
                            start();
                        }
                        break;
                    default:
                        break;
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);

        // The player gets its output surface only when onSurfaceTextureAvailable fires.
        mTextureView.setSurfaceTextureListener(this);

        mSpeed.setText("1.0 x");
        // Fifteen steps (0 to 14) at 0.2x each; progress 4 matches the 1.0x label.
        mSeekBarSpeed.setMax(14);
        mSeekBarSpeed.setProgress(4);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();
        // The saved brightness level 0 to 10 is put back onto the window before the bar shows it.
        int brightness = preferences.getInt("key_player_brightness", (int) layoutParams.screenBrightness * 10);
        layoutParams.screenBrightness = (float) brightness / 10;
        mActivity.getWindow().setAttributes(layoutParams);
        mSeekBarBrightness.setMax(10);
        mSeekBarBrightness.setProgress(brightness);

        // Initial state: repeat the whole list, no sleep timer, shuffle off and unlocked.
        mRepeatType = 1;
        mTimerType = 0;
        mIsShuffle = false;
        mIsLock = false;
        mIsLandscape = true;
        mIsPlaying = false;
        mIsEditing = false;

        mChangeTimeHandler = new Handler();
        mSleepTimerHandler = new Handler();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPlaybackParams = new PlaybackParams();
            mPlaybackParams.setSpeed(1);
        }

        // Without a path there is nothing to play, so the activity finishes and the playlist is
        // never loaded.
        if (mFilePath == null || mFilePath.isEmpty()) {
            mActivity.finish();
            return;
        }

        File current_path = new File(mFilePath);

        // The playlist is every file SearchFileManager returns for the opened file's folder; a
        // separate copy keeps folder order for un-shuffling.
        mPlaylist = SearchFileManager.searchFiles(mActivity, current_path.getParent());
        mOriginalPlaylist = new ArrayList<>();
        mOriginalPlaylist.addAll(mPlaylist);

        // File.equals compares paths, so the index is found only when the folder listing holds the
        // same path string.
        mCurrentIndex = mPlaylist.indexOf(current_path);
        prepareMediaPlayer();
        setSystemUiVisibility();

        // onClickRotate flips the flag before acting. A stored true therefore requests reverse
        // landscape and leaves mIsLandscape false, while a stored false requests sensor portrait.
        mIsLandscape = preferences.getBoolean("key_player_orientation", true);
        onClickRotate();
    }

    @Override
    public void onResume() {
        super.onResume();

        recolorAll();

        mChangeTimeHandler.removeCallbacks(mChangeTime);
        mChangeTimeHandler.postDelayed(mChangeTime, 100);

        // The video size is zero until a video file has been prepared; resizing then would divide
        // by zero.
        if (mMediaPlayer.getVideoWidth() > 0 && mMediaPlayer.getVideoHeight() > 0) {
            updateVideoSize();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        if (!preferences.getBoolean("key_background_playback", false)) {
            stopService();
        } else {
            if (mPlaylist != null && mPlaylist.size() > 0) {
                startService();
            }
        }

        mChangeTimeHandler.removeCallbacks(mChangeTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mChangeTimeHandler.removeCallbacks(mChangeTime);
        mSleepTimerHandler.removeCallbacks(mSleepTimer);
        stopService();
        // Calls no longer reach the released player.
        ((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        if (mMediaPlayer != null) {
            if (mPlaylist != null && !mPlaylist.isEmpty()) {
                File file = mPlaylist.get(mCurrentIndex);
                if (file != null) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
                    editor.putInt("key_resume_playback_" + file.getPath(), mMediaPlayer.getCurrentPosition());
                    editor.apply();
                }
            }

            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Redraws every icon and colour from the current state, so it agrees with what onClickRepeat,
     * onClickShuffle and setTimer last drew. It works through MyUtil and ColorDataManager, whose
     * inputs are used as they stand.
     */
    private void recolorAll() {
        mAudioIcon.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_file_type_music, 4));
        mButtonUnlock.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_lock, 8));
        mButtonPlaylist.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_playlist, 8));
        mButtonSettings.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_settings, 8));
        mButtonLock.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_unlock, 8));
        mButtonPrevious.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_previous, 8));
        mButtonNext.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_next, 8));
        mButtonRotate.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_rotate, 8));
        mButtonBrightness.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_brightness, 8));
        mButtonSoundVolume.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_sound_volume, 8));
        mButtonFastForwardTenSec.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_fast_forward_ten_sec, 8));
        mButtonRewindTenSec.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_rewind_ten_sec, 8));

        switch (mRepeatType) {
            case 0:
                mButtonRepeat.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_repeat_off, 8));
                mButtonRepeat.setAlpha(0.5f);
                break;
            case 1:
                mButtonRepeat.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_repeat_all, 8));
                mButtonRepeat.setAlpha(1f);
                break;
            case 2:
                mButtonRepeat.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_repeat_one, 8));
                mButtonRepeat.setAlpha(1f);
                break;
            default:
                break;
        }

        if (mIsShuffle) {
            mButtonShuffle.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_shuffle_on, 8));
            mButtonShuffle.setAlpha(1f);
        } else {
            mButtonShuffle.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_shuffle_off, 8));
            mButtonShuffle.setAlpha(0.5f);
        }

        switch (mTimerType) {
            case 0:
                mButtonTimer.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_timer_off, 8));
                mButtonTimer.setAlpha(0.5f);
                break;
            case 1:
                mButtonTimer.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_timer_15, 8));
                mButtonTimer.setAlpha(1f);
                break;
            case 2:
                mButtonTimer.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_timer_30, 8));
                mButtonTimer.setAlpha(1f);
                break;
            case 3:
                mButtonTimer.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_timer_60, 8));
                mButtonTimer.setAlpha(1f);
                break;
            case 4:
                mButtonTimer.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_timer_90, 8));
                mButtonTimer.setAlpha(1f);
                break;
            case 5:
                mButtonTimer.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_timer_120, 8));
                mButtonTimer.setAlpha(1f);
                break;
            default:
                break;
        }

        // The play icon appears only for an existing, paused player; a playing or null player gets
        // the pause icon.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mButtonPlay.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_play, 8));
        } else {
            mButtonPlay.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_pause, 8));
        }

        String colorPlayerText = ColorDataManager.getColorData(mActivity, 9);
        String colorSeekBar = ColorDataManager.getColorData(mActivity, 10);
        String colorSeekBarThumb = ColorDataManager.getColorData(mActivity, 11);

        // Color.parseColor throws on a string it cannot parse, so every stored colour must be in a
        // form it accepts.
        mInformation.setTextColor(Color.parseColor(colorPlayerText));
        mTitle.setTextColor(Color.parseColor(colorPlayerText));
        mTime.setTextColor(Color.parseColor(colorPlayerText));
        mSpeed.setTextColor(Color.parseColor(colorPlayerText));

        mSeekBarSpeed.getProgressDrawable().setColorFilter(Color.parseColor(colorSeekBar), PorterDuff.Mode.SRC_IN);
        mSeekBarSpeed.getThumb().setColorFilter(Color.parseColor(colorSeekBarThumb), PorterDuff.Mode.SRC_IN);

        mSeekBarBrightness.getProgressDrawable().setColorFilter(Color.parseColor(colorSeekBar), PorterDuff.Mode.SRC_IN);
        mSeekBarBrightness.getThumb().setColorFilter(Color.parseColor(colorSeekBarThumb), PorterDuff.Mode.SRC_IN);

        mSeekBarSoundVolume.getProgressDrawable().setColorFilter(Color.parseColor(colorSeekBar), PorterDuff.Mode.SRC_IN);
        mSeekBarSoundVolume.getThumb().setColorFilter(Color.parseColor(colorSeekBarThumb), PorterDuff.Mode.SRC_IN);

        mSeekBar.getProgressDrawable().setColorFilter(Color.parseColor(colorSeekBar), PorterDuff.Mode.SRC_IN);
        mSeekBar.getThumb().setColorFilter(Color.parseColor(colorSeekBarThumb), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Position and duration are shown as minutes and seconds, each modulo 60. Position 65,400 ms
     * with duration 200,000 ms shows "01:05 / 03:20". The main seek bar moves to the same
     * position.
     */
    private void changeTime(int currentPosition) {
        int duration_rem_seconds = (mDuration / 1000) - (mDuration / 1000 / 60) * 60;
        int duration_rem_minute = (mDuration / 1000 / 60) - (mDuration / 1000 / 60 / 60 * 60);
        int rem_seconds = (currentPosition / 1000) - (currentPosition / 1000 / 60) * 60;
        int rem_minute = (currentPosition / 1000 / 60) - (currentPosition / 1000 / 60 / 60 * 60);
        mTime.setText(String.format(Locale.US, "%02d:%02d / %02d:%02d", rem_minute, rem_seconds, duration_rem_minute, duration_rem_seconds));

        mSeekBar.setProgress(currentPosition);
    }

    /**
     * Both start and stop go through startService with different action strings, so the service
     * decides what each action does.
     */
    public void startService() {
        Log.e("Stratservice", "Stratservice");

        Intent intent = new Intent(mActivity, NotificationService.class);
        intent.setAction("com.example.mediaplayer.action_start");
        mActivity.startService(intent);
    }

    private void stopService() {
        Log.e("stopservice", "stopservice");

        Intent intent = new Intent(mActivity, NotificationService.class);
        intent.setAction("com.example.mediaplayer.action_stop");
        mActivity.startService(intent);
    }

    /**
     * Called before the view exists, this only stores the path. Afterwards it re-points
     * mCurrentIndex, reloading the playlist when the file is in another folder, but it does not
     * load the file: the caller must call prepareMediaPlayer.
     */
    public void setFilePath(String filePath) {
        mFilePath = filePath;
        Logger.d("filePath: " + mFilePath);

        if (mPlaylist != null && mPlaylist.size() > 0) {
            mCurrentIndex = mPlaylist.indexOf(new File(mFilePath));
            // A file of another folder makes that folder the playlist.
            if (mCurrentIndex < 0) {
                mPlaylist = SearchFileManager.searchFiles(mActivity, new File(mFilePath).getParent());
                mOriginalPlaylist = new ArrayList<>(mPlaylist);
                mCurrentIndex = mPlaylist.indexOf(new File(mFilePath));
            }
        }
    }

    /**
     * An empty playlist is a no-op. Otherwise it stores the path as the last file played, may
     * offer to resume, and then resets the player and prepares the file asynchronously. Start
     * happens in onPrepared, and the listed exceptions are only logged.
     */
    public void prepareMediaPlayer() {
        if (mPlaylist.size() >= 1) {
            try {
                String filePath = mPlaylist.get(mCurrentIndex).getPath();
                Logger.d("filePath: " + filePath);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("key_last_file_path", filePath);
                editor.apply();

                // The resume offer needs three things: the resume preference is on, this is the
                // file the player was opened with, and a saved position above 0 exists for it.
                if (preferences.getBoolean("key_resume_playback", false)) {
                    if (filePath.equals(mFilePath)) {
                        if (preferences.getInt("key_resume_playback_" + filePath, 0) > 0) {
                            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(1,
                                    R.drawable.ic_settings_resume_playback, getString(R.string.resume_playback),
                                    getString(R.string.resume_playback_message), getString(R.string.resume), getString(R.string.cancel));
                            messageDialogFragment.setCancelable(false);
                            messageDialogFragment.setDialogListener(this);
                            // The dialog cannot be cancelled. onDialogAction seeks to the saved
                            // position only for the positive button.
                            messageDialogFragment.show(getFragmentManager(), getString(R.string.resume_playback));
                        }
                    }
                }

                // reset returns the player to idle from any state, so setDataSource is allowed
                // even while a file is playing.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(filePath);
                mMediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fits the video inside the whole physical screen while keeping its aspect ratio. A 1280×720
     * video on a 2340×1080 screen has the smaller ratio (1.78 against 2.17), so scale is 1080/720
     * = 1.5 and the view becomes 1920×1080, centred.
     */
    private void updateVideoSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point(0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(realSize);
        } else {
            // Before API 17 the raw size comes from hidden Display methods via reflection; if they
            // fail, the size stays 0×0.
            try {
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                realSize.set((Integer) getRawWidth.invoke(display), (Integer) getRawHeight.invoke(display));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        float videoWidth = mMediaPlayer.getVideoWidth();
        float videoHeight = mMediaPlayer.getVideoHeight();
        float viewWidth = realSize.x;
        float viewHeight = realSize.y;

        float scale;
        if (videoWidth / videoHeight >= viewWidth / viewHeight) {
            scale = viewWidth / videoWidth;
        } else {
            scale = viewHeight / videoHeight;
        }

        // The scaled video width and height in pixels become the TextureView's layout size below.
        float scaledVideoWidth = videoWidth * scale;
        float scaledVideoHeight = videoHeight * scale;

        Matrix matrix = new Matrix();
        // Scale factors of 1 make this an identity transform whatever the pivot; the sizing comes
        // from the layout params.
        matrix.setScale(1f, 1f, scaledVideoWidth, scaledVideoHeight);
        mTextureView.setTransform(matrix);

        mTextureView.setLayoutParams(new FrameLayout.LayoutParams((int) scaledVideoWidth, (int) scaledVideoHeight, Gravity.CENTER));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Mirroring is done by negative scaleX on the view, read from preferences each time the
        // size is updated.
        if (preferences.getBoolean("key_flip_horizontal", false)) {
            mTextureView.setScaleX(-1);
        } else {
            mTextureView.setScaleX(1);
        }
    }

    /**
     * Hides the status and navigation bars. The visibility listener then hides the controls, and
     * the next touch that brings the bars back shows the controls again.
     */
    private void setSystemUiVisibility() {
        mDecorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Only changes the index; the caller must call prepareMediaPlayer to load that file, and the
     * value is not range-checked here.
     */
    public void setCurrentIndex(int currentIndex) {
        mCurrentIndex = currentIndex;
    }

    /**
     * Name of the current file, or an empty string before a playlist exists; getFileType is
     * applied to this value to gate speed and brightness.
     */
    public String getTitle() {
        if (mPlaylist != null && !mPlaylist.isEmpty()) {
            return mPlaylist.get(mCurrentIndex).getName();
        }
        return "";
    }

    /**
     * Two lines, position then duration. Unlike changeTime, the duration's minutes are not taken
     * modulo 60, so 3,725,000 ms shows as "62:05".
     */
    public String getTimeString() {
        if (mMediaPlayer == null) {
            return "";
        }

        int currentPosition = mMediaPlayer.getCurrentPosition();
        int duration_rem_seconds = (mDuration / 1000) - (mDuration / 1000 / 60) * 60;
        int rem_minute = (currentPosition / 1000 / 60) - (currentPosition / 1000 / 60 / 60 * 60);
        int rem_seconds = (currentPosition / 1000) - (currentPosition / 1000 / 60) * 60;

        return String.format(Locale.US, "%02d:%02d\n%02d:%02d", rem_minute, rem_seconds, mDuration / 1000 / 60, duration_rem_seconds);
    }

    /**
     * Names in current playback order, so after shuffling the list matches mPlaylist, not the
     * folder.
     */
    public List<String> getPlaylist() {
        List<String> playlist = new ArrayList<>();

        for (File file : mPlaylist) {
            playlist.add(file.getName());
        }

        return playlist;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * True from onViewCreated until onDestroy releases the player.
     */
    public boolean isAlive() {
        return mMediaPlayer != null;
    }

    /**
     * Starts the player with no state check and shows the pause icon so the button offers the
     * opposite action.
     */
    public void start() {
        if (mMediaPlayer != null ) {
            mMediaPlayer.start();
            mButtonPlay.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_pause, 8));

        }
    }

    /**
     * Pauses with no state check and shows the play icon.
     */
    public void pause() {
        if (mMediaPlayer != null) {

            mMediaPlayer.pause();
            mButtonPlay.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_play, 8));
        }
    }

    /**
     * Each tap cycles 0 → 1 → 2 → 0, with the icon and dimming in step; recolorAll draws the same
     * states.
     */
    private void onClickRepeat() {
        switch (mRepeatType) {
            case 0:
                mRepeatType = 1;
                mButtonRepeat.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_repeat_all, 8));
                mButtonRepeat.setAlpha(1f);
                break;
            case 1:
                mRepeatType = 2;
                mButtonRepeat.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_repeat_one, 8));
                mButtonRepeat.setAlpha(1f);
                break;
            case 2:
                mRepeatType = 0;
                mButtonRepeat.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_repeat_off, 8));
                mButtonRepeat.setAlpha(0.5f);
                break;
            default:
                break;
        }
    }

    /**
     * Turning shuffle off rebuilds mPlaylist from folder order and finds the current file's new
     * index. Turning it on shuffles in place and moves the current file to the front, so the rest
     * of the list then plays in random order.
     */
    private void onClickShuffle() {
        if (mIsShuffle) {
            mIsShuffle = false;
            mButtonShuffle.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_shuffle_off, 8));
            mButtonShuffle.setAlpha(0.5f);

            File file = mPlaylist.get(mCurrentIndex);

            mPlaylist.clear();
            mPlaylist.addAll(mOriginalPlaylist);

            int index = 0;
            for (File currentFile : mPlaylist) {
                if (currentFile.equals(file)) {
                    mCurrentIndex = index;
                    break;
                }
                index++;
            }
        } else {
            mIsShuffle = true;
            mButtonShuffle.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_shuffle_on, 8));
            mButtonShuffle.setAlpha(1f);
            File file = mPlaylist.get(mCurrentIndex);

            Collections.shuffle(mPlaylist);

            // The current file is moved to the head of the shuffled list
            mCurrentIndex = 0;

            for (File currentFile : mPlaylist) {
                if (currentFile.equals(file)) {
                    // The loop stops right after the removal, so removing during the loop does not
                    // reach the iterator again.
                    mPlaylist.remove(currentFile);
                    break;
                }
            }
            mPlaylist.add(0, file);
        }
    }

    /**
     * Offers six entries in the order setTimer expects; the chosen position comes back through
     * onDialogAction under the timer tag.
     */
    private void onClickTimer() {
        List<String> entryList = new ArrayList<>();
        entryList.add(getString(R.string.player_timer_off));
        entryList.add(getString(R.string.player_timer_15));
        entryList.add(getString(R.string.player_timer_30));
        entryList.add(getString(R.string.player_timer_60));
        entryList.add(getString(R.string.player_timer_90));
        entryList.add(getString(R.string.player_timer_120));

        ListDialogFragment listDialogFragment = ListDialogFragment.newInstance(R.drawable.ic_player_timer_off, getString(R.string.timer), entryList);
        listDialogFragment.setDialogListener(this);
        listDialogFragment.show(getFragmentManager(), getString(R.string.timer));
    }

    /**
     * Any pending timer is cancelled first, so only the latest choice counts. Position 3 gives 60
     * minutes, posted as 3,600,000 ms; position 0 or an unknown position only cancels.
     */
    private void setTimer(int position) {
        mTimerType = position;
        int duration = 0;

        switch (mTimerType) {
            case 0:
                duration = 0;
                mButtonTimer.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_timer_off, 8));
                mButtonTimer.setAlpha(0.5f);
                break;
            case 1:
                duration = 15;
                mButtonTimer.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_timer_15, 8));
                mButtonTimer.setAlpha(1f);
                break;
            case 2:
                duration = 30;
                mButtonTimer.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_timer_30, 8));
                mButtonTimer.setAlpha(1f);
                break;
            case 3:
                duration = 60;
                mButtonTimer.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_timer_60, 8));
                mButtonTimer.setAlpha(1f);
                break;
            case 4:
                duration = 90;
                mButtonTimer.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_timer_90, 8));
                mButtonTimer.setAlpha(1f);
                break;
            case 5:
                duration = 120;
                mButtonTimer.setBackground(MyUtil.getColoredDrawable(mActivity, R.drawable.ic_player_timer_120, 8));
                mButtonTimer.setAlpha(1f);
                break;
            default:
                break;
        }

        mSleepTimerHandler.removeCallbacks(mSleepTimer);

        if (duration != 0) {
            mSleepTimerHandler.postDelayed(mSleepTimer, duration * 1000 * 60);
        }
    }

    private void onClickPlaylist() {
        Intent intent = new Intent(mActivity, PlaylistActivity.class);
        startActivity(intent);
    }

    private void onClickSettings() {
        Intent intent = new Intent(mActivity, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Locking blocks scroll seeking, and when the bars come back only the unlock button appears;
     * the bars are hidden at once in both directions.
     */
    private void onClickLock() {
        mIsLock = !mIsLock;
        setSystemUiVisibility();
    }

    /**
     * In modes 0 and 1, within the first 3 s it goes to the previous file, otherwise it restarts
     * the current one; at 2.5 s on index 3 it loads index 2. At the first file, mode 0 restarts it
     * and mode 1 wraps to the last file. Mode 2 always restarts and plays.
     */
    public void onClickPrevious() {
        switch (mRepeatType) {
            case 0:
                if (mCurrentIndex == 0) {
                    mMediaPlayer.seekTo(0);
                } else {
                    if (mMediaPlayer.getCurrentPosition() < 3000) {
                        mCurrentIndex--;
                        prepareMediaPlayer();
                    } else {
                        mMediaPlayer.seekTo(0);
                    }
                }
                break;
            case 1:
                if (mCurrentIndex == 0) {
                    if (mMediaPlayer.getCurrentPosition() < 3000) {
                        mCurrentIndex = mPlaylist.size() - 1;
                        prepareMediaPlayer();
                    } else {
                        mMediaPlayer.seekTo(0);
                    }
                } else {
                    if (mMediaPlayer.getCurrentPosition() < 3000) {
                        mCurrentIndex--;
                        prepareMediaPlayer();
                    } else {
                        mMediaPlayer.seekTo(0);
                    }
                }
                break;
            case 2:
                mMediaPlayer.seekTo(0);
                start();
                break;
            default:
                break;
        }
    }

    /**
     * Pausing may load an interstitial when the stored "bool" flag is true; starting never does.
     */
    public void onClickPlay() {
        if (mMediaPlayer.isPlaying()) {
            if (preferences.getBoolean("bool",false)){
                loadads();
            }
            pause();
        } else {
            start();
        }
    }

    /**
     * Used by the Next button and by onCompletion. Mode 0 advances, or at the last file rewinds
     * and pauses. Mode 1 advances and wraps from the last file to index 0, and mode 2 replays the
     * current file.
     */
    public void onClickNext() {

        switch (mRepeatType) {
            case 0:
                if (mCurrentIndex < mPlaylist.size() - 1) {
                    mCurrentIndex++;
                    prepareMediaPlayer();
                } else {
                    mMediaPlayer.seekTo(0);
                    pause();
                }
                break;
            case 1:
                if (mCurrentIndex < mPlaylist.size() - 1) {
                    mCurrentIndex++;
                } else {
                    mCurrentIndex = 0;
                }
                prepareMediaPlayer();
                break;
            case 2:
                mMediaPlayer.seekTo(0);
                start();
                break;
            default:
                break;
        }

    }

    /**
     * Toggles the requested orientation, resizes the video, and moves the control areas clear of
     * the navigation bar. The bar's size is real size minus usable size: a real 2340×1080 and
     * usable 2214×1080 give a width of 126 and a height of 0.
     */
    private void onClickRotate() {
        if (mIsLandscape) {
            mIsLandscape = false;
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            mIsLandscape = true;
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        updateVideoSize();

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point(0, 0);
        Point size = new Point(0, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(realSize);
        } else {
            try {
                Method getRawWidth = Display.class.getMethod("getRawWidth");
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                realSize.set((Integer) getRawWidth.invoke(display), (Integer) getRawHeight.invoke(display));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        display.getSize(size);

        // Margins that keep the controls clear of the system navigation bar
        int navigationBarWidth = realSize.x - size.x;
        int navigationBarHeight = realSize.y - size.y;

        ViewGroup.MarginLayoutParams topAreaLayoutParams = (ViewGroup.MarginLayoutParams) mTopArea.getLayoutParams();
        ViewGroup.MarginLayoutParams bottomAreaLayoutParams = (ViewGroup.MarginLayoutParams) mBottomArea.getLayoutParams();
        ViewGroup.MarginLayoutParams rightAreaLayoutParams = (ViewGroup.MarginLayoutParams) mRightArea.getLayoutParams();

        // The top area also gets a 25 dp top margin, converted to pixels for this screen's
        // density.
        topAreaLayoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()), navigationBarWidth, 0);
        bottomAreaLayoutParams.setMargins(0, 0, navigationBarWidth, navigationBarHeight);
        rightAreaLayoutParams.setMargins(0, 0, navigationBarWidth, 0);

        mTopArea.setLayoutParams(topAreaLayoutParams);
        mBottomArea.setLayoutParams(bottomAreaLayoutParams);
        mRightArea.setLayoutParams(rightAreaLayoutParams);
    }

    /**
     * The side control areas give way to the brightness bar. The saved level is put back on the
     * window, and the bar is set to show it.
     */
    private void onClickBrightness() {
        mLeftArea.setVisibility(View.GONE);
        mRightArea.setVisibility(View.GONE);
        mSeekBarBrightness.setVisibility(View.VISIBLE);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        WindowManager.LayoutParams layoutParams = mActivity.getWindow().getAttributes();
        int brightness = preferences.getInt("key_player_brightness", (int) layoutParams.screenBrightness * 10);
        layoutParams.screenBrightness = (float) brightness / 10;
        mActivity.getWindow().setAttributes(layoutParams);
        mSeekBarBrightness.setMax(10);
        mSeekBarBrightness.setProgress(brightness);
    }


    /**
     * The bar's maximum is set to the stream's maximum volume index, so its progress and the
     * system volume use the same scale.
     */
    private void onClickSoundVolume() {
        mLeftArea.setVisibility(View.GONE);
        mRightArea.setVisibility(View.GONE);
        mSeekBarSoundVolume.setVisibility(View.VISIBLE);
        mSeekBarSoundVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mSeekBarSoundVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));


    }

    private void onClickFastForwardTenSec() {

        // Jumps 10,000 ms forward from the current position.
        mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition()+10000);
    }

    private void onClickRewindTenSec() {

        // Jumps 10,000 ms back from the current position.
        mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition()-10000);

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Video frames are drawn into this surface; until it exists the player has no video
        // output.
        mMediaPlayer.setSurface(new Surface(surfaceTexture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player lets go of the surface before the texture goes away.
        mMediaPlayer.setSurface(null);
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * Tags are the same strings used when each dialog was shown. For the timer, object is the
     * chosen list position. For resume, object is the button id, and only the positive button
     * seeks to the current file's saved position.
     */
    @Override
    public void onDialogAction(String tag, Object object) {
        if (tag.equals(getString(R.string.timer))) {
            setTimer((int) object);
        } else if (tag.equals(getString(R.string.resume_playback)) && (int) object == DialogInterface.BUTTON_POSITIVE) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);

            mMediaPlayer.seekTo(preferences.getInt("key_resume_playback_" + mPlaylist.get(mCurrentIndex).getPath(), 0));
        }
    }
}
