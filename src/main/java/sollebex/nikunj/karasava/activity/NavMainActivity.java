/*
 * Hosts the main screen: a navigation drawer, a toolbar and a MainFragment, plus a date-gated
 * interstitial ad. onCreate compares the ad_date resource with today to set the "bool" preference
 * flag, and that flag gates loadads at start and on each all, video or audio drawer pick. The
 * theme color stored under key_color_type_1 tints the action bar, drawer, header and system bars;
 * it is applied on create and restart, and rewritten when the color chooser reports a pick.
 * Storage and phone-state permissions are checked on every start through a dialog whose callback
 * drives the request, and the result either reloads the fragment or ends the activity through an
 * error dialog.
 */
package sollebex.nikunj.karasava.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.afollestad.materialdialogs.color.CircleView;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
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
import sollebex.nikunj.karasava.fragment.MainFragment;
import sollebex.nikunj.karasava.util.Constants;
import sollebex.nikunj.karasava.util.Logger;
import sollebex.nikunj.karasava.util.MyUtil;

/**
 * Acts as the listener for drawer items, MessageDialogFragment actions and color chooser results,
 * and each of these flows ends in a reload of mMainFragment, a new screen or the activity
 * finishing.
 */
public class NavMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        Constants,
        DialogListener, ColorChooserDialog.ColorCallback {
    /**
     * Recreated on each loadads call; the listener reads this field when a load completes.
     */
    InterstitialAd interstitialAds;
    Toolbar toolbar;
    NavigationView navigationView;
    ImageView nav_header_img;
    /**
     * Default shared preferences; holds the "bool" ad flag that onCreate writes and that is read
     * before each loadads call.
     */
    SharedPreferences preferences;
    /**
     * Builds a new interstitial tagged for child-directed treatment, starts loading it, and shows
     * it from the load callback once it is ready; a failed load only reaches the base listener, so
     * nothing is shown.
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
    private MainFragment mMainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navactivity_main);
        // Must be assigned before the date check and the flag read below use it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // Today is formatted and re-parsed with the same day-level pattern, which drops the
            // time of day so the check compares calendar days; an ad date equal to today gives
            // compareTo 0 and enables ads.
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
            // If the resource fails to parse, the flag keeps its last stored value, and getBoolean
            // below falls back to false only if it was never written.
            e.printStackTrace();
        }
        if(preferences.getBoolean("bool",false))
        {
            loadads();
        }


        // Resets the static MainFragment flag to the value the drawer's all item uses, so a new
        // activity does not start in a mode left by an earlier video or audio pick.
        MainFragment.fromnav =false;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Binds the toolbar's drawer icon to the drawer; syncState then makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Taken before the savedInstanceState check, so the field is set both on a fresh start and
        // on recreation.
        mMainFragment = MainFragment.getInstance();

        // Added only on a fresh start; on recreation the add is skipped, and onResume finishes the
        // activity if the held instance is not attached.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, mMainFragment).commit();
        }

        // Header view 0 is the drawer header; this image must be found before setActionBar colors
        // it.
        nav_header_img = navigationView.getHeaderView(0).findViewById(R.id.nav_header_img);
        setActionBar();
        setOverScroll();
        setScreenOrientation();
    }

    /**
     * Reads the chosen theme color, defaulting to default_action_bar, and applies it to the action
     * bar, drawer icons and text and header image; on Lollipop and later it also sets the
     * navigation bar to that color and the status bar to a shifted-down shade of it.
     */
    private void setActionBar() {
        final int colorData = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("key_color_type_1", getResources().getColor(R.color.default_action_bar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorData));
        }

        navigationView.setItemIconTintList(ColorStateList.valueOf(colorData));
        navigationView.setItemTextColor(ColorStateList.valueOf(colorData));
        nav_header_img.setBackgroundColor(colorData);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(CircleView.shiftColorDown(colorData));
            getWindow().setNavigationBarColor(colorData);
        }
    }

    /**
     * Below Lollipop, looks up the framework overscroll glow and edge drawables by name and passes
     * each to MyUtil.getColoredDrawable; newer versions skip this.
     */
    private void setOverScroll() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MyUtil.getColoredDrawable(getApplicationContext(),
                    getResources().getIdentifier("overscroll_glow", "drawable", "android"),
                    4);
            MyUtil.getColoredDrawable(getApplicationContext(),
                    getResources().getIdentifier("overscroll_edge", "drawable", "android"),
                    4);
        }
    }

    /**
     * A true key_screen_orientation allows every sensor orientation; false or unset keeps the
     * screen in portrait, in either sensor direction.
     */
    private void setScreenOrientation() {
        final boolean screenOrient = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("key_screen_orientation", false);
        if (screenOrient) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (!mMainFragment.goBack()) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.heap();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                MessageDialogFragment messageDialogFragment = MessageDialogFragment
                        .newInstance(0, R.drawable.ic_common_warning, getString(R.string.permission_grant),
                                getString(R.string.permission_grant_message));
                // Not cancelable, so the user cannot dismiss it with back or an outside touch and
                // has to go through its listener.
                messageDialogFragment.setCancelable(false);
                messageDialogFragment.setDialogListener(this);
                messageDialogFragment.show(getFragmentManager(), getString(R.string.permission_grant));
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setActionBar();
        setOverScroll();
        setScreenOrientation();
        invalidateOptionsMenu();

        // isAdded keeps actionReload from running on a fragment that is not attached.
        if (mMainFragment != null && mMainFragment.isAdded()) {
            mMainFragment.actionReload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ends the activity rather than show an empty container when the held fragment is not
        // attached.
        if (mMainFragment != null && !mMainFragment.isAdded()) finish();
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Make sure it's our own storage and phone state request
        if (requestCode == 2) {
            // The request in onDialogAction lists phone state first and storage second, so both
            // results must be granted; an empty array, as from an interrupted request, counts as
            // denial and shows the error dialog, whose action finishes the activity.
            if (grantResults.length > 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                mMainFragment.actionReload();
            } else {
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Runs when the menu is prepared and after invalidateOptionsMenu; it tints the reload, theme
     * and settings icons with a color string from ColorDataManager, and Color.parseColor throws if
     * that string is not a valid color.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final String colorMenuIcon = ColorDataManager.getColorData(getApplicationContext(),
                3);
        final MenuItem menuReload = menu.findItem(R.id.action_reload);
        MenuItem menutheme = menu.findItem(R.id.action_theme);
        final MenuItem menuSettings = menu.findItem(R.id.action_settings);
        menutheme.getIcon().setColorFilter(Color.parseColor(colorMenuIcon), PorterDuff.Mode.SRC_IN);
        menuReload.getIcon().setColorFilter(Color.parseColor(colorMenuIcon), PorterDuff.Mode.SRC_IN);
        menuSettings.getIcon().setColorFilter(Color.parseColor(colorMenuIcon), PorterDuff.Mode.SRC_IN);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Even handled items fall through to the superclass call, and its result is what the
        // method returns.
        final int id = item.getItemId();
        switch (id) {
            case R.id.action_reload: {
                mMainFragment.actionReload();
                break;
            }

            case R.id.action_settings: {
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                break;
            }

            case R.id.action_theme:
                // Opens the chooser preselected with the stored theme color; the picked color
                // arrives in onColorSelection through the ColorCallback interface.
                new ColorChooserDialog.Builder(this, R.string.color_palette)
                        .titleSub(R.string.colors)
                        .preselect(PreferenceManager.getDefaultSharedPreferences(this)
                                .getInt("key_color_type_1", getResources().getColor(R.color.default_action_bar)))
                        .show();
                break;


            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogAction(final String tag, final Object extra) {
        if (tag.equals(getString(R.string.quit_app))) {
            switch ((Integer) extra) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                default:
                    break;
            }
        } else if (tag.equals(getString(R.string.permission_grant))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{
                                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else if (tag.equals(getString(R.string.error))) {
            finish();
        }
    }


    @Override
    public void onColorSelection(@NonNull ColorChooserDialog dialog, @ColorInt int color) {
        Log.e("Color",color+":");
        final SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("key_color_type_1", color);
        editor.apply();

        if (getSupportActionBar() != null) {

            nav_header_img.setBackgroundColor( color);
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        navigationView.setItemIconTintList(ColorStateList.valueOf(color));
        navigationView.setItemTextColor(ColorStateList.valueOf(color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(CircleView.shiftColorDown(color));
            getWindow().setNavigationBarColor(color);
        }
        mMainFragment.actionReload();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        final int id = item.getItemId();

            // Each media item reloads the ad if the flag allows, sets the static MainFragment mode
            // and name, then reloads; the static fields must be written before actionReload runs.
            if (id == R.id.nav_all) {
           if(preferences.getBoolean("bool",false))
           {
               loadads();
           }
            MainFragment.fromnav =false;

            mMainFragment.actionReload();



        } else if (id == R.id.nav_video) {
            if(preferences.getBoolean("bool",false))
            {
                loadads();
            }
            MainFragment.fromnav=true;
            MainFragment.name="video";
            mMainFragment.actionReload();

        } else if (id == R.id.na_audio) {
            if(preferences.getBoolean("bool",false))
            {
                loadads();
            }
            MainFragment.fromnav=true;
            MainFragment.name="Audio";

            mMainFragment.actionReload();
        } else if (id == R.id.nav_setting) {
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
        } else if (id == R.id.nav_rate) {

            String url = getGooglePlayStoreUrl();
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else if (id == R.id.nav_apps) {
            String url = "https://play.google.com/store/apps/developer?id=Example+Developer";
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Uses a market: link when an installed app can open it, as checked by resolveActivity, and
     * otherwise falls back to the web details page for the same package name.
     */
    private String getGooglePlayStoreUrl() {
        final String packageName = getApplicationContext().getPackageName();
        final PackageManager packageManager = getApplicationContext().getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + packageName));

        if (intent.resolveActivity(packageManager) != null) {
            return "market://details?id=" + packageName;
        }
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }
}
