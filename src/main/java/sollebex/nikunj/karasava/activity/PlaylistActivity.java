/*
 * Hosts the playlist screen. On creation it compares today's date with a date resource and stores
 * the result as the "bool" preference; when that flag is set, it requests an interstitial that is
 * shown as soon as it loads. It then attaches the PlaylistFragment on a fresh start and applies
 * the saved action bar color, task card, screen orientation and title color. A long back press
 * opens a quit dialog, and the answer returns through onDialogAction. onResume closes the screen
 * once the fragment is no longer attached.
 */
package sollebex.nikunj.karasava.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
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
import sollebex.nikunj.karasava.entity.ColorDataManager;
import sollebex.nikunj.karasava.fragment.PlaylistFragment;
import sollebex.nikunj.karasava.util.Constants;
import sollebex.nikunj.karasava.util.MyUtil;

public class PlaylistActivity extends Activity implements Constants, DialogListener {

    private PlaylistFragment mPlaylistFragment;
    InterstitialAd interstitialAds;
    SharedPreferences preferences;

    /**
     * Builds a new interstitial on each call, with the unit id from resources and the
     * child-directed flag set on the request. The listener shows the ad as soon as loading
     * completes, so it appears over the playlist without any user action. A failed load only
     * passes to the superclass, so nothing is shown and no retry follows.
     */
    public void loadads(){

        interstitialAds=new InterstitialAd(getApplicationContext());
        interstitialAds.setAdUnitId (getResources().getString(R.string.intersial_id));
        AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)
                .build();
        interstitialAds.loadAd(adRequest);
        interstitialAds.setAdListener (new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(interstitialAds.isLoaded()){
                    interstitialAds.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);

        // Kept in a field so the flag written below can be read back right away; apply updates the
        // in-memory preferences at once, even though the disk write happens later.
        preferences = PreferenceManager.getDefaultSharedPreferences(PlaylistActivity.this);
        // ads are enabled once the configured ad date has been reached
        try
        {
            // Both dates go through the same day-level pattern. Formatting today's time and
            // parsing it back drops hours and minutes, so an ad date equal to today compares as 0
            // and counts as reached.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            String dateInString=getResources().getString(R.string.ad_date);
            Date adDate= formatter.parse(dateInString);


            Calendar cal = Calendar.getInstance(); // creates calendar
            String todayDate=formatter.format(cal.getTime());
            Date today=formatter.parse(todayDate);
            // A negative or zero result means the ad date is today or earlier, which writes true;
            // a future date writes false. The flag is rewritten on every creation, so a changed
            // resource takes effect on the next launch.
            if (adDate.compareTo(today)<=0)
            {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("bool", true);
                editor.apply();

            }else {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("bool", false);
                editor.apply();

            }


        }
        catch(Exception e)
        {
            // If the resource does not match dd/MM/yyyy, parse throws before any write. The flag
            // then keeps the value stored on an earlier launch, or false if none was stored.
            e.printStackTrace();
        }

        if(preferences.getBoolean("bool", false)) {
            loadads();

        }
        // On recreation nothing is added here, because the fragment manager restores what it held.
        // onResume finishes the activity if this reference is not attached.
        mPlaylistFragment = PlaylistFragment.getInstance();

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, mPlaylistFragment)
                    .commit();
        }

        setActionBar();

        setOverScroll();

        setTaskCard();

        setScreenOrientation();

        String colorTitle = ColorDataManager.getColorData(getApplicationContext(), 2);
        // Drops the alpha pair of an #AARRGGBB value before it goes into the font tag. For
        // example, "#80FF0000" keeps characters 3 to 8, "FF0000", and becomes "#FF0000".
        if(colorTitle.length() > 7) {
            colorTitle = "#" + colorTitle.substring(3, 9);
        }

        setTitle(Html.fromHtml("<font color=\"" + colorTitle + "\">" + getString(R.string.playlist) + "</font>"));
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean supReturn;

        // The dialog is shown under the quit_app string as its tag, and onDialogAction matches
        // that same string to pick out the answer. Returning true marks the long press as handled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            MessageDialogFragment _dialog = MessageDialogFragment.newInstance(
                    1,
                    R.drawable.ic_common_warning,
                    getString(R.string.quit_app),
                    ""
            );

            _dialog.setDialogListener(this);

            _dialog.show(getFragmentManager(), getString(R.string.quit_app));

            supReturn = true;
        } else
            supReturn = super.onKeyLongPress(keyCode, event);

        return supReturn;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ends the screen when the fragment held here is not attached, for example after a
        // recreation that added no fragment.
        if(mPlaylistFragment != null && !mPlaylistFragment.isAdded()) {
            finish();
        }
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
     * Reads key_color_type_1, falling back to the default_action_bar color. On Lollipop and later
     * it also colors the status bar, which needs translucent status cleared and system bar
     * background drawing enabled.
     */
    private void setActionBar() {
        int colorActionBar = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("key_color_type_1", getResources().getColor(R.color.default_action_bar));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window _window = getWindow();
            _window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            _window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            _window.setStatusBarColor(colorActionBar);
        }

        ActionBar _actionBar = getActionBar();
        if(_actionBar != null) {
            _actionBar.setBackgroundDrawable(new ColorDrawable(colorActionBar));
            _actionBar.setSplitBackgroundDrawable(new ColorDrawable(colorActionBar));
            _actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    private void setTaskCard() {
        // The check is strictly greater, so on API level 21 itself the task card keeps its default
        // look.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            int colorActionBar = PreferenceManager.getDefaultSharedPreferences(this)
                    .getInt("key_color_type_1", getResources().getColor(R.color.default_action_bar));

            setTaskDescription(new ActivityManager.TaskDescription(
                    getString(R.string.app_name),
                    BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher),
                    colorActionBar)
            );
        }
    }

    private void setOverScroll() {
        // Before Lollipop, it tints the platform overscroll glow and edge drawables, which are
        // looked up by name in the android package.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // v5.0
            MyUtil.getColoredDrawable(getApplicationContext(), getResources().getIdentifier("overscroll_glow", "drawable", "android"), 4);

            MyUtil.getColoredDrawable(getApplicationContext(), getResources().getIdentifier("overscroll_edge", "drawable", "android"), 4);
        }
    }

    private void setScreenOrientation() {
        SharedPreferences _sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // When key_screen_orientation is off (the default), the screen stays portrait but may turn
        // upside down. When it is on, any sensor orientation is allowed.
        boolean chkScreenRotation = _sharedPref.getBoolean("key_screen_orientation", false);

        if(chkScreenRotation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onDialogAction(String tag, Object object) {
        // Only the quit dialog's tag is handled. Its object is cast to int, so any button other
        // than BUTTON_POSITIVE leaves the screen open. finish followed by moveTaskToBack(true)
        // closes this screen and sends the task to the background.
        if(tag.equals(getString(R.string.quit_app))) {
            if((int) object == DialogInterface.BUTTON_POSITIVE) {
                finish();
                moveTaskToBack(true);
            }
        }
    }
}
