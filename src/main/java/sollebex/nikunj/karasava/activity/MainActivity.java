/*
 * Hosts the main screen: it shows a MainFragment, themes the action bar, status bar and navigation
 * bar from a stored color, and routes the options menu, the back key and dialog results. onCreate
 * checks a date held in a string resource against today and stores the outcome as the "bool"
 * preference, which decides whether an interstitial ad is requested. On Android M and later,
 * onStart asks for two permissions through a dialog. The dialog's action leads to
 * requestPermissions, and the result then either reloads the fragment or shows an error dialog
 * whose action closes the activity. Colors chosen in the color dialog are saved under
 * "key_color_type_1", which setActionBar reads again on every restart.
 */
package sollebex.nikunj.karasava.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.color.CircleView;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.dialog.DialogListener;
import sollebex.nikunj.karasava.dialog.MessageDialogFragment;
import sollebex.nikunj.karasava.entity.ColorDataManager;
import sollebex.nikunj.karasava.fragment.MainFragment;
import sollebex.nikunj.karasava.util.Constants;
import sollebex.nikunj.karasava.util.Logger;
import sollebex.nikunj.karasava.util.MyUtil;

/**
 * It receives dialog button events through DialogListener and palette picks through
 * ColorChooserDialog.ColorCallback, with this activity registered as the listener on each dialog
 * it shows.
 */
public class MainActivity extends AppCompatActivity implements Constants, DialogListener, ColorChooserDialog.ColorCallback {
    /**
     * Created only in loadads, so it stays null when the "bool" flag is false.
     */
    InterstitialAd interstitialAds;
    /**
     * Default shared preferences, assigned in onCreate before the date flag is written or read.
     */
    SharedPreferences preferences;
    public void loadads() {
        // A new ad object and listener are built on each call, and onCreate is the only caller.
        interstitialAds = new InterstitialAd(getApplicationContext());
        interstitialAds.setAdUnitId((getResources().getString(R.string.intersial_id)));
        AdRequest request = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)
                .build();
        interstitialAds.loadAd(request);
        interstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is shown as soon as it finishes loading, so it appears over the screen
                // without any user action.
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
     * Used by the menu, back and dialog handlers, and by onResume to check whether it is attached.
     */
    private MainFragment mMainFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            String dateInString = getResources().getString(R.string.ad_date);
            java.util.Date adDate = formatter.parse(dateInString);
            Calendar cal = Calendar.getInstance();

            // Formatting today and parsing it back drops the time of day, so the comparison below
            // is by calendar date only.
            String todayDate = formatter.format(cal.getTime());
            java.util.Date today = formatter.parse(todayDate);

            // The flag becomes true when the resource date is today or earlier, and false when it
            // is later.
            if (adDate.compareTo(today) <= 0) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("bool",true);
                editor.apply();

            } else {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("bool",false);
                editor.apply();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(preferences.getBoolean("bool",false))
            loadads();


        mMainFragment = MainFragment.getInstance();
        // On recreation the fragment manager restores its own fragments, so a fresh add happens
        // only on the first creation.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.container, mMainFragment).commit();
        setActionBar();
        setOverScroll();
        setScreenOrientation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Color.parseColor needs a string such as "#RRGGBB" and throws IllegalArgumentException
        // otherwise, so the stored value must be in that form.
        String colorMenuIcon = ColorDataManager.getColorData(getApplicationContext(), 3);
        MenuItem menuReload = menu.findItem(R.id.action_reload);
        MenuItem menutheme = menu.findItem(R.id.action_theme);
        MenuItem menuSettings = menu.findItem(R.id.action_settings);

        // SRC_IN keeps each icon's shape and replaces its pixels with the chosen color.
        menutheme.getIcon().setColorFilter(Color.parseColor(colorMenuIcon), PorterDuff.Mode.SRC_IN);
        menuReload.getIcon().setColorFilter(Color.parseColor(colorMenuIcon), PorterDuff.Mode.SRC_IN);
        menuSettings.getIcon().setColorFilter(Color.parseColor(colorMenuIcon), PorterDuff.Mode.SRC_IN);


        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_reload:
                mMainFragment.actionReload();
                break;
            case R.id.action_settings:
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                break;
            case R.id.action_theme:
                new ColorChooserDialog.Builder(this, R.string.color_palette)
                        .titleSub(R.string.colors)
                        .preselect(PreferenceManager.getDefaultSharedPreferences(this).getInt("key_color_type_1", getResources().getColor(R.color.default_action_bar)))
                        .show();
                break;
        }
        // All three cases fall through to the superclass result rather than returning true
        // themselves.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // goBack returning false means the fragment has nothing left to go back to, so the
        // activity closes.
        if (!mMainFragment.goBack())
            finish();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean isConsumed = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // The quit dialog's tag, the quit_app string, is how onDialogAction tells its
                // button events apart.
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(1, R.drawable.ic_common_warning,
                        getString(R.string.quit_app), "");
                messageDialogFragment.setDialogListener(this);
                messageDialogFragment.show(getFragmentManager(), getString(R.string.quit_app));
                break;
            default:
                isConsumed = super.onKeyLongPress(keyCode, event);
                break;
        }
        return isConsumed;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 matches the requestPermissions call in onDialogAction, which asks for
        // READ_PHONE_STATE first and WRITE_EXTERNAL_STORAGE second.
        if (requestCode == 2) {
            // An interrupted request delivers empty result arrays
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                mMainFragment.actionReload();
            else {
                // Tagged with the error string, this non-cancelable dialog's action finishes the
                // activity, so a denial ends the session.
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(0, R.drawable.ic_common_error,
                        getString(R.string.error), getString(R.string.permission_error));
                messageDialogFragment.setCancelable(false);
                messageDialogFragment.setDialogListener(this);
                messageDialogFragment.show(getFragmentManager(), getString(R.string.error));
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.heap();
               // This runs on every start, so a permission revoked while the app was in the
               // background triggers the prompt again.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(0, R.drawable.ic_common_warning,
                    getString(R.string.permission_grant), getString(R.string.permission_grant_message));
            // Not cancelable, so leaving it is possible only through its button, which leads on to
            // the permission request.
            messageDialogFragment.setCancelable(false);
            messageDialogFragment.setDialogListener(this);
            messageDialogFragment.show(getFragmentManager(), getString(R.string.permission_grant));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restyling here picks up preferences that may have changed in another activity.
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again and recolor the icons.
        setActionBar();
        setOverScroll();
        setScreenOrientation();
        invalidateOptionsMenu();
        // Reloading only when the fragment is attached avoids calling it while detached.
        if (mMainFragment != null && mMainFragment.isAdded())
            mMainFragment.actionReload();

    }

    @Override
    protected void onResume() {
        super.onResume();
              // If the held fragment is not attached to this activity, the activity closes instead
              // of showing an empty container.
              if (mMainFragment != null && !mMainFragment.isAdded())
            finish();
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

    private void setActionBar() {

        // The stored color falls back to the default_action_bar resource when no color has been
        // chosen yet.
        int color = PreferenceManager.getDefaultSharedPreferences(this).getInt("key_color_type_1", getResources().getColor(R.color.default_action_bar));
        if (getSupportActionBar() != null)
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The status bar takes a darker shade of the same color, while the navigation bar
            // takes the color unchanged.
            getWindow().setStatusBarColor(CircleView.shiftColorDown(color));
            getWindow().setNavigationBarColor(color);
        }

    }

    private void setOverScroll() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // getIdentifier returns 0 when the platform has no drawable of that name, and the
            // result is passed on unchecked.
            int id = getResources().getIdentifier("overscroll_glow", "drawable", "android");
            // The colored drawable that comes back is not kept by this method.
            MyUtil.getColoredDrawable(getApplicationContext(), id, 4);
            id = getResources().getIdentifier("overscroll_edge", "drawable", "android");
            MyUtil.getColoredDrawable(getApplicationContext(), id, 4);
        }
    }
    private void setScreenOrientation() {
        // When the preference is true the full sensor range is allowed. Otherwise rotation is
        // limited to portrait orientations chosen by the sensor.
        boolean isLocked = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("key_screen_orientation", false);
        if (isLocked) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }


    @Override
    public void onDialogAction(String tag, Object object) {
        // Actions are routed by the tag each dialog was shown with. For the quit dialog, only the
        // positive button ends the activity.
        if (tag.equals(getString(R.string.quit_app))) {
            // The object is cast to int, so the quit dialog must pass its button constant boxed as
            // an Integer.
            if ((int) object == DialogInterface.BUTTON_POSITIVE)
                finish();

        } else if (tag.equals(getString(R.string.permission_grant))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The results arrive in onRequestPermissionsResult, where both grants are checked
                // in this same order.
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else if (tag.equals(getString(R.string.error)))
            finish();
    }

    @Override
    public void onColorSelection(@NonNull ColorChooserDialog dialog, @ColorInt int selectedColor) {
        Log.e("Color",selectedColor+":");
        // The same key is read by setActionBar and by the preselect value of the theme dialog, so
        // the choice survives restarts.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("key_color_type_1",selectedColor);
        editor.apply();
        if (getSupportActionBar() != null)
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(selectedColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setStatusBarColor(CircleView.shiftColorDown(selectedColor));
            getWindow().setNavigationBarColor(selectedColor);
        }
        // The fragment is reloaded so that its own colored content follows the new color.
        mMainFragment.actionReload();
    }
}
