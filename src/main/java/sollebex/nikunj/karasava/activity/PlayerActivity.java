/*
 * Full-screen player that hosts a PlayerFragment and hands it the path of the file to play. The
 * path comes from the data URI of an ACTION_VIEW intent or from the key_file_path extra, both in
 * onCreate and when a new intent arrives. onCreate also writes the same date-gated "bool" ad flag
 * as the main screen. A missing storage or phone-state permission at start, or a confirmed
 * long-press quit, finishes the activity and moves its task to the back.
 */
package sollebex.nikunj.karasava.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.dialog.DialogListener;
import sollebex.nikunj.karasava.dialog.MessageDialogFragment;
import sollebex.nikunj.karasava.fragment.MainFragment;
import sollebex.nikunj.karasava.fragment.PlayerFragment;
import sollebex.nikunj.karasava.util.Constants;

public class PlayerActivity extends Activity implements Constants,
        DialogListener {
    InterstitialAd interstitialAds;
    SharedPreferences preferences;
    /**
     * Works as on the main screen: a new child-directed interstitial is loaded and shown from its
     * onAdLoaded callback, and a failed load shows nothing.
     */
    public void loadads()
    {
        interstitialAds=new InterstitialAd(getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest adRequest=new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
        interstitialAds.loadAd(adRequest);
        interstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAds.isLoaded()) {
                    interstitialAds.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });

    }
    /**
     * Kept across onNewIntent, so later paths go to the same instance.
     */
    private PlayerFragment mPlayerFragment;
    private MainFragment mMainFragment;
    private boolean mFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Compares the ad date resource with today by calendar day and stores the result as
            // "bool"; if parsing fails, the stored value stays as it was.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            String dateInString =getResources().getString(R.string.ad_date);
            Date adDate = df.parse(dateInString);
            Calendar calendar = Calendar.getInstance();
            String todayDate = df.format(calendar.getTime());
            Date today =df.parse(todayDate);

            // Ads are enabled once the configured ad date has been reached
            if (adDate.compareTo(today) <= 0) {
                SharedPreferences.Editor editor=preferences.edit();
                editor.putBoolean("bool",true);
                editor.apply();
            } else {
                SharedPreferences.Editor editor=preferences.edit();
                editor.putBoolean("bool",false);
                editor.apply();
            }



        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        mPlayerFragment = PlayerFragment.getInstance();

        // Added only on a fresh start, while the path below is set in both cases.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, mPlayerFragment).commit();
        }

        setActionBar();
        setScreenOrientation();

        final Intent intent = getIntent();
        final String filePath;
        if (intent.getAction() != null &&
                intent.getAction().equals(Intent.ACTION_VIEW)) {
            // A view intent supplies the path part of its data URI; other launches pass the path
            // in the key_file_path extra, which can be null.
            filePath = intent.getData().getPath();
        } else {
            filePath = intent.getStringExtra("key_file_path");
        }
        // Here only the path is set; onNewIntent also calls prepareMediaPlayer.
        mPlayerFragment.setFilePath(filePath);

        mFinish = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        final String filePath;
        if (intent.getAction() != null &&
                intent.getAction().equals(Intent.ACTION_VIEW)) {
            filePath = intent.getData().getPath();
        } else {
            filePath = intent.getStringExtra("key_file_path");
        }

        if (filePath != null) {
            mPlayerFragment.setFilePath(filePath);
            mPlayerFragment.prepareMediaPlayer();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent keyEvent) {
        boolean result = true;
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                MessageDialogFragment messageDialogFragment = MessageDialogFragment
                        .newInstance(1, R.drawable.ic_common_warning, getString(R.string.quit_app), "");
                messageDialogFragment.setDialogListener(this);
                messageDialogFragment.show(getFragmentManager(), getString(R.string.quit_app));
                break;
            }

            default: {
                result = super.onKeyLongPress(keyCode, keyEvent);
                break;
            }
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                MessageDialogFragment messageDialogFragment = MessageDialogFragment
                        .newInstance(0, R.drawable.ic_common_error, getString(R.string.error),
                                getString(R.string.permission_error));
                messageDialogFragment.setCancelable(false);
                messageDialogFragment.setDialogListener(this);
                messageDialogFragment.show(getFragmentManager(), getString(R.string.error));
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes when the held fragment is not attached, as on the main screen.
        if (mPlayerFragment != null && !mPlayerFragment.isAdded()) finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On Lollipop and later, swaps the translucent status flag for drawn system bar backgrounds in
     * clear_black and keeps the screen on; the action bar is hidden on every version when present.
     */
    private void setActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.setStatusBarColor(getResources().getColor(R.color.clear_black));
            window.setNavigationBarColor(getResources().getColor(R.color.clear_black));
        }

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.hide();
    }

    /**
     * Either value of key_screen_orientation requests sensor portrait here.
     */
    private void setScreenOrientation() {
        final boolean screenOrient = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("key_screen_orientation", false);
        if (screenOrient) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onDialogAction(final String tag, final Object extra) {
        if (tag.equals(getString(R.string.quit_app))) {
            switch ((Integer) extra) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    moveTaskToBack(true);
                default:
                    break;
            }
        } else if (tag.equals(getString(R.string.error))) {
            finish();
            moveTaskToBack(true);
        }
    }
}
