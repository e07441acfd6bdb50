/*
 * Shows the app's settings screen. The activity colours its bars and title from stored colours,
 * sets its orientation from a stored flag, and may load and show a full-screen ad once a date read
 * from resources has been reached. It hosts PrefsFragment, which builds the preference list. Each
 * row's click opens a message, list or colour dialog whose tag is a resource string; the answer
 * comes back through DialogListener.onDialogAction, which matches that tag, writes the choice to
 * the default SharedPreferences and redraws the row's summary with getPreferenceSummary. Colour
 * changes and colour resets end by restarting the activity, so its onCreate reads the new colours
 * again.
 */
package sollebex.nikunj.karasava.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.color.CircleView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.dialog.DialogListener;
import sollebex.nikunj.karasava.dialog.EditColorsDialogFragment;
import sollebex.nikunj.karasava.dialog.ListDialogFragment;
import sollebex.nikunj.karasava.dialog.MessageDialogFragment;
import sollebex.nikunj.karasava.entity.ColorDataManager;
import sollebex.nikunj.karasava.util.Constants;
import sollebex.nikunj.karasava.util.MyUtil;

public class SettingsActivity extends AppCompatActivity implements Constants, DialogListener {
    /**
     * Default shared preferences, assigned first thing in onCreate; the ad-date check writes the
     * "bool" flag through it and then reads the flag back to decide whether to call loadads.
     */
    SharedPreferences preferences;

    /**
     * Replaced on each loadads call; the listener reads this field again when the ad arrives, so
     * it shows the ad this field holds at that moment.
     */
    InterstitialAd interstitialAds;
    /**
     * Builds an interstitial for the ad unit id stored in resources and requests an ad marked for
     * child-directed treatment. Nothing is shown here; the listener shows the ad when the load
     * finishes.
     */
    public void loadads() {
        interstitialAds = new InterstitialAd(getApplicationContext());
        interstitialAds.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
        interstitialAds.loadAd(adRequest);
        // The load finishes later and reports through this listener, and on success the ad is
        // shown at once, so the interstitial covers the settings screen as soon as it arrives.
        interstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // isLoaded guards show so that it runs only with a ready ad.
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must be set before the ad-date block below, which writes and reads the flag through this
        // field.
        preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
        // Ads are enabled only once the configured ad date has been reached
        try {
            // The resource date and today's date go through the same day/month/year pattern, so
            // they compare on equal terms.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String dateInString = getResources().getString(R.string.ad_date);
            Date adDate = dateFormat.parse(dateInString);


            // Formatting today and parsing it back drops the time of day, so both Dates fall at
            // midnight and compareTo compares whole days. An ad date equal to today gives 0 and
            // enables ads that same day; an ad date one day ahead gives a positive result and
            // disables them.
            Calendar cal = Calendar.getInstance();
            String todayDate = dateFormat.format(cal.getTime());
            Date today = dateFormat.parse(todayDate);
            if (adDate.compareTo(today) <= 0) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("bool", true);
                editor.apply();
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("bool", false);
                editor.apply();
            }
        } catch (Exception e) {
            // If the resource string doesn't fit the pattern, parse throws before either branch
            // runs, so the flag keeps whatever was stored before (false on a first run, through
            // the default below).
            e.printStackTrace();
        }
        if (preferences.getBoolean("bool",false)){
            loadads();
        }


        // On a recreate the fragment manager restores the existing PrefsFragment by itself, so
        // adding a new one here would stack a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add( R.id.container, new PrefsFragment() )
                    .commit();
        }
        // These three read stored preferences each time the activity is created, so a restart from
        // restartActivity picks up changed colours and orientation.
        setActionBar();
        setOverScroll();
        setScreenOrientation();
        String colour;
        // The title text takes colour type 2's stored colour string.
        colour = ColorDataManager.getColorData(getApplicationContext(), 2);
        // Strip the alpha part of an #AARRGGBB color
        if (colour.length() > 7) {
            colour = "#" + colour.substring(3, 9);
        }
        // fromHtml turns the font tag into a coloured span; for example a stored "#FF112233" has
        // already been cut to "#112233" above and colours the settings title with it.
        setTitle(Html.fromHtml("<font color=\"" + colour + "\">" + getString(R.string.action_settings) + "</font>"));
        // Each creation stores 0 for key_ads_type. apply updates the in-memory preferences at
        // once, so a fragment first added in this method is built afterwards, reads 0, and shows
        // the no-ads label for that row.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putInt("key_ads_type", 0);
        editor.apply();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
    }

    /**
     * A long press of Back opens a quit confirmation instead of going back; any other key keeps
     * the default long-press handling.
     */
    @Override
    public boolean onKeyLongPress( int keyCode, KeyEvent event ) {
        boolean longPressEvent;
        switch( event.getKeyCode() ) {
            case KeyEvent.KEYCODE_BACK:
                // Tagged with the quit_app string, which this activity's onDialogAction compares
                // against; the activity registers itself as the listener just below.
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                        1, R.drawable.ic_common_warning, getString(R.string.quit_app),  "" );
                messageDialogFragment.setDialogListener( this );
                messageDialogFragment.show (
                        getFragmentManager(), getString( R.string.quit_app ) );
                // Returning true marks the long press as consumed, so the default handling for
                // that key does not run as well.
                longPressEvent = true;
                break;
            default:
                longPressEvent = super.onKeyLongPress( keyCode, event );
                break;
        }
        return longPressEvent;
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
     * Colours the action bar with key_color_type_1, stored as an int colour, falling back to the
     * default_action_bar resource when unset. On Lollipop and later it also sets the status bar
     * one shade darker through CircleView.shiftColorDown and the navigation bar to the same
     * colour.
     */
    private void setActionBar() {
        int colorActionBar = PreferenceManager.getDefaultSharedPreferences( SettingsActivity.this )
                .getInt( "key_color_type_1", getResources()
                        .getColor( R.color.default_action_bar ) );
        ActionBar actionBar = getSupportActionBar();
        if( actionBar != null ) {
            actionBar.setBackgroundDrawable( new ColorDrawable( colorActionBar ) );
        }
        // The window bar colour setters exist only from API 21, hence the version gate.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            getWindow().setStatusBarColor( CircleView.shiftColorDown( colorActionBar ) );
            getWindow().setNavigationBarColor( colorActionBar );
        }
    }
    /**
     * Below Lollipop, looks up the platform's own overscroll glow and edge drawables by name in
     * the android package and hands each to MyUtil.getColoredDrawable; from Lollipop on it does
     * nothing.
     */
    private void setOverScroll() {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            MyUtil.getColoredDrawable( getApplicationContext(), getResources().getIdentifier( "overscroll_glow", "drawable", "android" ), 4 );
            MyUtil.getColoredDrawable( getApplicationContext(), getResources().getIdentifier( "overscroll_edge", "drawable", "android" ), 4 );
        }
    }
    /**
     * Full sensor rotation when key_screen_orientation is true, otherwise sensor portrait; unset
     * reads false. The fragment's screen orientation dialog writes this same key and applies the
     * same two modes at once.
     */
    private void setScreenOrientation() {
        if( PreferenceManager.getDefaultSharedPreferences( getApplicationContext() )
                .getBoolean( "key_screen_orientation", false ) ) {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR );
        } else {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
        }
    }
    /**
     * Only the quit dialog reports to the activity. A positive answer finishes the activity and
     * moves its task to the back; any other button value does nothing.
     */
    @Override
    public void onDialogAction( String tag, Object object ) {
        if( tag.equals( getString( R.string.quit_app ) ) ) {
            // The dialog's result is unboxed from Integer and compared with DialogInterface button
            // constants.
            switch( (Integer)object ) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    moveTaskToBack( true );
                    break;
            }
        }
    }
    /**
     * Asks the package manager whether any installed app can handle a market-scheme details URI
     * for this package. If one can, that URI is returned; otherwise the Play Store web address for
     * the same package id is returned. The method is private, but the nested PrefsFragment reaches
     * it by casting its host activity.
     */
    private String getGooglePlayStoreUrl() {
        String url;
        String packageName = getApplicationContext().getPackageName();
        PackageManager manager = getApplicationContext().getPackageManager();
        Intent intent = new Intent( Intent.ACTION_VIEW )
                .setData( Uri.parse( "market://details?id=" + packageName ) );
        if( intent.resolveActivity( manager ) != null ) {
            url = "market://details?id=" + packageName;
        } else {
            url = "https://play.google.com/store/apps/details?id=" + packageName;
        }
        return url;
    }


    /**
     * Builds the rows from preference_screen and gives each one a tinted icon, a summary drawn
     * from its stored value, and a click handler that opens a dialog. It then applies each
     * dialog's answer in onDialogAction. It must be hosted by SettingsActivity, because the review
     * branch casts getActivity to that class.
     */
    @SuppressWarnings( "deprecation" )
    public static class PrefsFragment extends PreferenceFragment implements DialogListener {
        /**
         * Host activity, captured in onCreate. It serves as the Context for preferences and
         * ColorDataManager, and as the target for reorienting and restarting the screen.
         */
        private Activity mActivity;
        /**
         * The colour type currently being edited. It is set in onClickColorEdit together with
         * mDefaultColor, so a negative answer knows which type to write back.
         */
        private int mColorType;
        /**
         * The colour string stored for mColorType when its editor opened; a negative answer in
         * onDialogAction writes it back.
         */
        private String mDefaultColor;


        @Override
        public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
            View view;
            view = super.onCreateView( inflater, container, savedInstanceState );
            // Paints the list's view white, whatever window background the theme gives.
            view.setBackgroundColor( getResources().getColor( android.R.color.white ) );
            return view;
        }

        @Override
        public void onCreate( Bundle savedInstanceState ) {
            super.onCreate( savedInstanceState );
            // Captured before any row is built, because the icon and summary helpers below read
            // preferences and resources through it.
            mActivity = getActivity();
            // Every key looked up below must exist in preference_screen. findPreference returns
            // null for a missing key, and the call that follows on it would then throw.
            addPreferencesFromResource( R.xml.preference_screen );

            Preference pFaqPage = findPreference( "key_faq_page" );
            pFaqPage.setIcon( MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_settings_faq_page ) );
            pFaqPage.setSummary( R.string.faq_page_message);
            // Each click listener returns false, so the click is not reported as handled and the
            // Preference's own click behaviour still follows the dialog.
            pFaqPage.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {
                    onClickFaqPage();
                    return false;
                }
            } );

            Preference pWriteReview = findPreference( "key_write_review" );
            pWriteReview.setIcon( MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_settings_write_review ) );
            pWriteReview.setSummary( R.string.please_support_us);
            pWriteReview.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {

                    onClickWriteReview();
                    return false;
                }
            } );

            Preference pContactUs = findPreference( "key_contact_us" );
            pContactUs.setIcon(MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_settings_contact_us ) );
            pContactUs.setSummary( R.string.request_report_bug);
            pContactUs.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {

                    onClickContactUs();
                    return false;
                }
            } );

            Preference pScreenOrientation = findPreference( "key_screen_orientation" );
            pScreenOrientation.setIcon(MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_settings_screen_orientation ) );
            // The summary shows the stored state; onDialogAction redraws it after each answer, so
            // the row always matches the stored value.
            pScreenOrientation.setSummary(getPreferenceSummary("key_screen_orientation"));
            pScreenOrientation.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {
                    onClickScreenOrientation();
                    return false;
                }
            } );

            Preference pSortFiles = findPreference( "key_sort_files" );
            pSortFiles.setIcon( MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_settings_sort_files ) );
            // Shows the stored sort position as its label; positions 0 to 5 follow the order of
            // the list built in onClickSortFiles.
            pSortFiles.setSummary( getPreferenceSummary( "key_sort_files" ) );
            pSortFiles.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {

                    onClickSortFiles();
                    return false;
                }
            } );

            Preference pHiddenFolder = findPreference( "key_hidden_folder" );
            pHiddenFolder.setIcon( MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_settings_hidden_folder ) );
            pHiddenFolder.setSummary( getPreferenceSummary( "key_hidden_folder" ) );
            pHiddenFolder.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {

                    onClickHiddenFolder();
                    return false;
                }
            } );

            Preference pShowThumbnails = findPreference( "key_show_thumbnails" );
            pShowThumbnails.setIcon( MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_settings_show_thumbnails ) );
            pShowThumbnails.setSummary( getPreferenceSummary( "key_show_thumbnails" ) );
            pShowThumbnails.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {

                    onClickShowThumbnails();
                    return false;
                }
            } );

            Preference pContinuousPlayback = findPreference( "key_continuous_playback" );
            pContinuousPlayback.setIcon( MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_settings_continuous_playback ) );
            pContinuousPlayback.setSummary( getPreferenceSummary( "key_continuous_playback" ) );
            pContinuousPlayback.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {

                    onClickContinuousPlayback();
                    return false;
                }
            } );

            Preference pBackgroundPlayback = findPreference( "key_background_playback" );
            pBackgroundPlayback.setIcon( MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_settings_background_playback ) );
            pBackgroundPlayback.setSummary( getPreferenceSummary( "key_background_playback" ) );
            pBackgroundPlayback.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {

                    onClickBackgroundPlayback();
                    return false;
                }
            } );

            Preference pPlayerOrientation = findPreference( "key_player_orientation" );
            pPlayerOrientation.setIcon( MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_settings_player_orientation ) );
            pPlayerOrientation.setSummary( getPreferenceSummary( "key_player_orientation" ) );
            pPlayerOrientation.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {

                    onClickPlayerOrientation();
                    return false;
                }
            } );

            Preference pResumePlayback = findPreference( "key_resume_playback" );
            pResumePlayback.setIcon( MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_settings_resume_playback ) );
            pResumePlayback.setSummary( getPreferenceSummary( "key_resume_playback" ) );
            pResumePlayback.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {

                    onClickResumePlayback();
                    return false;
                }
            } );

            Preference pUiAutoHide = findPreference( "key_ui_auto_hide" );
            pUiAutoHide.setIcon( MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_settings_ui_auto_hide ) );
            pUiAutoHide.setSummary( getPreferenceSummary( "key_ui_auto_hide" ) );
            pUiAutoHide.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {

                    onClickUiAutoHide();
                    return false;
                }
            } );

            Preference pFlipHorizontal = findPreference( "key_flip_horizontal" );
            pFlipHorizontal.setIcon( MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_settings_flip_horizontal ) );
            pFlipHorizontal.setSummary(getPreferenceSummary("key_flip_horizontal"));
            pFlipHorizontal.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {

                    onClickFlipHorizontal();
                    return false;
                }
            } );

            Preference pMusicFile = findPreference( "key_music_file" );
            pMusicFile.setIcon( MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_settings_music_file ) );
            pMusicFile.setSummary( getPreferenceSummary( "key_music_file" ) );
            pMusicFile.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {

                    onClickMusicFile();
                    return false;
                }
            } );

            Preference pControllerColor = findPreference( "key_controller_color" );
            pControllerColor.setIcon( MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_settings_controller_color ) );
            pControllerColor.setSummary( getPreferenceSummary( "key_controller_color" ) );
            pControllerColor.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {

                    onClickControllerColor();
                    return false;
                }
            } );

            Preference pAdsType = findPreference( "key_ads_type" );
            pAdsType.setIcon( MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_settings_ads_type ) );
            // Reflects the value the activity's onCreate has just written, not an earlier user
            // choice, when this fragment is first added.
            pAdsType.setSummary( getPreferenceSummary( "key_ads_type" ) );
            pAdsType.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {

                    onClickAdsType();
                    return false;
                }
            } );

            // Colour types 2 to 11, each titled with the string that onDialogAction matches. Type 1,
            // the action bar, is the theme colour, which the theme menu stores as an int.
            for( int i = 2; i <= 11; i++ ) {
                // Anonymous classes can capture only final locals, so each pass keeps its own
                // number; the row for key_color_type_5, for example, opens the editor for type 5
                // and not for the loop's last value.
                final int colorType = i;
                // Covers keys key_color_type_2 to key_color_type_11; each summary gives the stored
                // colour's red, green and blue values through getRgb.
                Preference pColor = findPreference( "key_color_type_" + colorType );
                pColor.setIcon( MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_palette_01 ) );
                pColor.setSummary( getRgb( colorType ) );
                pColor.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick( Preference preference ) {

                        onClickColorEdit( preference, colorType );
                        return false;
                    }
                } );
            }

            // Reset has no summary. Its dialog tag, reset_colors, leads onDialogAction to remove
            // all eleven colour keys and restart.
            Preference pResetColors = findPreference( "key_reset_colors" );
            pResetColors.setIcon( MyUtil.getColoredDrawableBynikss( mActivity, R.drawable.ic_common_warning ) );
            pResetColors.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick( Preference preference ) {

                    onClickResetColors();
                    return false;
                }
            } );
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onPause () {
            super.onPause();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }



        /**
         * Offers no ads at position 0 and banner at position 1. The chosen position is stored
         * unchanged as key_ads_type, which matches getPreferenceSummary's rule: 0 means none,
         * anything else means banner.
         */
        private void onClickAdsType() {
            List<String> entryList = new ArrayList<>();
            entryList.add( getString( R.string.ads_type_no ) );
            entryList.add( getString( R.string.ads_type_banner ) );
            ListDialogFragment listDialogFragment = ListDialogFragment.newInstance(
                    R.drawable.ic_settings_ads_type,
                    getString( R.string.ads_type ), entryList );
            listDialogFragment.setDialogListener( this );
            listDialogFragment.show( getFragmentManager(), getString( R.string.ads_type ) );
        }


        /**
         * Opens the help page with a plain view intent, in whichever app handles it.
         */
        private void onClickFaqPage() {
            startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://www.app-help.example/android/faq/" ) ) );
        }
        /**
         * The positive button opens the store listing and the negative one, labelled contact us,
         * composes the support mail; both are handled in the write_review branch of
         * onDialogAction.
         */
        private void onClickWriteReview() {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    1, R.drawable.ic_settings_write_review, getString( R.string.write_review ),
                    getString( R.string.write_review_message ),
                    getString( R.string.write_review ), getString( R.string.contact_us ) );
            messageDialogFragment.setDialogListener( this );
            messageDialogFragment.show( getFragmentManager(), getString( R.string.write_review ) );
        }
        private void onClickContactUs() {
            actionSendTo();
        }
        /**
         * Enable is the positive button and stores true (full sensor); disable is the negative one
         * and stores false (portrait).
         */
        private void onClickScreenOrientation() {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    1, R.drawable.ic_settings_screen_orientation, getString( R.string.screen_orientation ),
                    getString( R.string.screen_orientation_message ),
                    getString( R.string.enable ), getString( R.string.disable ) );
            messageDialogFragment.setDialogListener( this );
            messageDialogFragment.show( getFragmentManager(), getString( R.string.screen_orientation ) );
        }
        /**
         * The order of these six entries fixes the stored number: 0 and 1 are name ascending and
         * descending, 2 and 3 last modified, 4 and 5 size. getPreferenceSummary reads the number
         * back with the same mapping.
         */
        private void onClickSortFiles() {
            List<String> entryList = new ArrayList<>();
            entryList.add( getString( R.string.file_name_asc ) );
            entryList.add( getString( R.string.file_name_desc ) );
            entryList.add( getString( R.string.file_last_modified_asc ) );
            entryList.add( getString( R.string.file_last_modified_desc ) );
            entryList.add( getString( R.string.file_size_asc ) );
            entryList.add( getString( R.string.file_size_desc ) );
            ListDialogFragment listDialogFragment = ListDialogFragment.newInstance(
                    R.drawable.ic_settings_sort_files, getString( R.string.sort_files ), entryList );
            listDialogFragment.setDialogListener( this );
            listDialogFragment.show( getFragmentManager(), getString( R.string.sort_files ) );
        }
        /**
         * Show is the positive button and stores key_hidden_folder true; unset reads as hide.
         */
        private void onClickHiddenFolder() {


            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    1, R.drawable.ic_settings_hidden_folder, getString( R.string.hidden_folder ),
                    getString( R.string.hidden_folder_message ), getString( R.string.show ), getString( R.string.hide ) );
            messageDialogFragment.setDialogListener( this );
            messageDialogFragment.show( getFragmentManager(), getString( R.string.hidden_folder ) );
        }
        /**
         * Show stores true. Unset reads as true in getPreferenceSummary, so a fresh install's row
         * reads show.
         */
        private void onClickShowThumbnails() {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    1, R.drawable.ic_settings_show_thumbnails, getString( R.string.show_thumbnails ),
                    getString( R.string.show_thumbnails_message ), getString( R.string.show ), getString( R.string.hide ) );
            messageDialogFragment.setDialogListener( this );
            messageDialogFragment.show( getFragmentManager(), getString( R.string.show_thumbnails ) );
        }
        /**
         * Enable stores true; an unset key reads as enabled.
         */
        private void onClickContinuousPlayback() {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    1, R.drawable.ic_settings_continuous_playback, getString( R.string.continuous_playback ),
                    getString( R.string.continuous_playback_message ),
                    getString( R.string.enable ), getString( R.string.disable ) );
            messageDialogFragment.setDialogListener( this );
            messageDialogFragment.show( getFragmentManager(), getString( R.string.continuous_playback ) );
        }
        /**
         * Enable stores true; an unset key reads as disabled, unlike continuous playback.
         */
        private void onClickBackgroundPlayback() {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    1, R.drawable.ic_settings_background_playback, getString( R.string.background_playback ),
                    getString( R.string.background_playback_message ),
                    getString( R.string.enable ), getString( R.string.disable ) );
            messageDialogFragment.setDialogListener( this );
            messageDialogFragment.show( getFragmentManager(), getString( R.string.background_playback ) );
        }
        /**
         * Landscape is the positive button and stores true, portrait stores false, matching
         * getPreferenceSummary, where true reads as landscape and unset reads as true.
         */
        private void onClickPlayerOrientation() {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    1, R.drawable.ic_settings_player_orientation, getString( R.string.player_orientation ),
                    getString( R.string.player_orientation_message ), getString( R.string.landscape ), getString( R.string.portrait ) );
            messageDialogFragment.setDialogListener( this );
            messageDialogFragment.show( getFragmentManager(), getString( R.string.player_orientation ) );
        }
        /**
         * Enable stores true; an unset key reads as disabled.
         */
        private void onClickResumePlayback() {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    1, R.drawable.ic_settings_resume_playback, getString( R.string.resume_playback ),
                    getString( R.string.resume_playback_message ),
                    getString( R.string.enable ), getString( R.string.disable ) );
            messageDialogFragment.setDialogListener( this );
            messageDialogFragment.show( getFragmentManager(), getString( R.string.resume_playback ) );
        }
        /**
         * Enable stores true; an unset key reads as enabled.
         */
        private void onClickUiAutoHide() {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    1, R.drawable.ic_settings_ui_auto_hide, getString( R.string.ui_auto_hide ),
                    getString( R.string.ui_auto_hide_message ), getString( R.string.enable ), getString( R.string.disable ) );
            messageDialogFragment.setDialogListener( this );
            messageDialogFragment.show( getFragmentManager(), getString( R.string.ui_auto_hide ) );
        }
        /**
         * Enable stores true; an unset key reads as disabled.
         */
        private void onClickFlipHorizontal() {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    1, R.drawable.ic_settings_flip_horizontal, getString( R.string.flip_horizontal ),
                    getString( R.string.flip_horizontal_message ), getString( R.string.enable ), getString( R.string.disable ) );
            messageDialogFragment.setDialogListener( this );
            messageDialogFragment.show( getFragmentManager(), getString( R.string.flip_horizontal ) );
        }
        /**
         * Enable stores true; an unset key reads as enabled.
         */
        private void onClickMusicFile() {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    1, R.drawable.ic_settings_music_file, getString( R.string.music_file ),
                    getString( R.string.music_file_message ), getString( R.string.enable ), getString( R.string.disable ) );
            messageDialogFragment.setDialogListener( this );
            messageDialogFragment.show( getFragmentManager(), getString( R.string.music_file ) );
        }
        /**
         * Black is the positive button and stores key_controller_color true, white stores false;
         * the unset default depends on the API level, see getPreferenceSummary.
         */
        private void onClickControllerColor() {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    1, R.drawable.ic_settings_controller_color, getString( R.string.controller_color ),
                    getString( R.string.controller_color_message ), getString( R.string.black ), getString( R.string.white ) );
            messageDialogFragment.setDialogListener( this );
            messageDialogFragment.show( getFragmentManager(), getString( R.string.controller_color ) );
        }
        /**
         * Saves the type and its current colour before the editor opens, because the negative
         * branch of onDialogAction writes mDefaultColor back for mColorType. The dialog tag is the
         * row's title, which must equal one of the eleven colour strings onDialogAction tests; a
         * title outside that set leaves the answer unhandled.
         */
        private void onClickColorEdit( Preference preference, int colorType ) {
            mColorType = colorType;
            mDefaultColor = ColorDataManager.getColorData( mActivity, colorType );
            EditColorsDialogFragment colorEditDialogFragment = EditColorsDialogFragment.newInstance(
                    mColorType, R.drawable.ic_palette_01, preference.getTitle().toString() );
            colorEditDialogFragment.setDialogListener( this );
            colorEditDialogFragment.show( getFragmentManager(), preference.getTitle().toString() );
        }
        /**
         * Only a positive answer acts; it clears every colour key and restarts the screen.
         */
        private void onClickResetColors() {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    1, R.drawable.ic_common_warning, getString( R.string.reset_colors ),
                    getString( R.string.reset_colors_message ) );
            messageDialogFragment.setDialogListener( this );
            messageDialogFragment.show( getFragmentManager(), getString( R.string.reset_colors ) );
        }
        /**
         * Writes through apply, which changes the in-memory value at once and saves to disk later,
         * so a getPreferenceSummary call straight after already sees the new value.
         */
        private void putPreferenceValue( String key, boolean value ) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( mActivity );
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean( key, value );
            editor.apply();
        }
        /**
         * The int version of the boolean writer above, used for list positions such as
         * key_ads_type and key_sort_files.
         */
        private void putPreferenceValue( String key, int value ) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( mActivity );
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt( key, value );
            editor.apply();
        }
        @SuppressLint( "InlinedApi" )
        private String getPreferenceSummary( String key ) {
            // Unknown keys are returned unchanged
            String summary = key;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences( mActivity );
            switch( key ) {
                case "key_ads_type":
                    // The default is 1, so an unset value reads as banner, and so does any value
                    // other than 0.
                    switch( sharedPreferences.getInt( key, 1 ) ) {
                        case 0:
                            summary = getString( R.string.ads_type_no );
                            break;
                        default:
                            summary = getString( R.string.ads_type_banner );
                            break;
                    }
                    break;
                case "key_screen_orientation":
                    // Unset reads false, the same default setScreenOrientation uses, so both
                    // report portrait until the user enables rotation.
                    if( sharedPreferences.getBoolean( key, false ) ) {
                        summary = getString( R.string.enable );
                    } else {
                        summary = getString( R.string.disable );
                    }
                    break;
                case "key_sort_files":
                    // Unset reads as 0, name ascending; a stored position outside 0 to 5 yields
                    // null, which leaves the row with no summary.
                    switch( sharedPreferences.getInt( key, 0 ) ) {
                        case 0:
                            summary = getString( R.string.file_name_asc );
                            break;
                        case 1:
                            summary = getString( R.string.file_name_desc );
                            break;
                        case 2:
                            summary = getString( R.string.file_last_modified_asc );
                            break;
                        case 3:
                            summary = getString( R.string.file_last_modified_desc );
                            break;
                        case 4:
                            summary = getString( R.string.file_size_asc );
                            break;
                        case 5:
                            summary = getString( R.string.file_size_desc );
                            break;
                        default:
                            summary = null;
                            break;
                    }
                    break;
                case "key_hidden_folder":
                    if( sharedPreferences.getBoolean( key, false ) ) {
                        summary = getString( R.string.show );
                    } else {
                        summary = getString( R.string.hide );
                    }
                    break;
                case "key_show_thumbnails":
                    if( sharedPreferences.getBoolean( key, true ) ) {
                        summary = getString( R.string.show );
                    } else {
                        summary = getString( R.string.hide );
                    }
                    break;
                case "key_continuous_playback":
                    if( sharedPreferences.getBoolean( key, true ) ) {
                        summary = getString( R.string.enable );
                    } else {
                        summary = getString( R.string.disable );
                    }
                    break;
                case "key_background_playback":
                    if( sharedPreferences.getBoolean( key, false ) ) {
                        summary = getString( R.string.enable );
                    } else {
                        summary = getString( R.string.disable );
                    }
                    break;
                case "key_player_orientation":
                    if( sharedPreferences.getBoolean( key, true ) ) {
                        summary = getString( R.string.landscape );
                    } else {
                        summary = getString( R.string.portrait );
                    }
                    break;
                case "key_resume_playback":
                    if( sharedPreferences.getBoolean( key, false ) ) {
                        summary = getString( R.string.enable );
                    } else {
                        summary = getString( R.string.disable );
                    }
                    break;
                case "key_ui_auto_hide":
                    if( sharedPreferences.getBoolean( key, true ) ) {
                        summary = getString( R.string.enable );
                    } else {
                        summary = getString( R.string.disable );
                    }
                    break;
                case "key_flip_horizontal":
                    if( sharedPreferences.getBoolean( key, false ) ) {
                        summary = getString( R.string.enable );
                    } else {
                        summary = getString( R.string.disable );
                    }
                    break;
                case "key_music_file":
                    if( sharedPreferences.getBoolean( key, true ) ) {
                        summary = getString( R.string.enable );
                    } else {
                        summary = getString( R.string.disable );
                    }
                    break;
                case "key_controller_color":
                    boolean black;
                    // The unset default depends on the API level: true (black) from Lollipop on,
                    // false (white) below it. An unset key therefore reads black on API 21 and
                    // later and white on older devices.
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                        black = sharedPreferences.getBoolean( key, true );
                    } else {
                        black = sharedPreferences.getBoolean( key, false );
                    }
                    if( black ) {
                        summary = getString( R.string.black );
                    } else {
                        summary = getString( R.string.white );
                    }
                    break;
            }
            return summary;
        }
        /**
         * Parses the stored colour string with Color.parseColor, which accepts #RRGGBB and
         * #AARRGGBB and throws on anything else, then formats the three channels into the rgb
         * resource string. Alpha is dropped: "#FF112233" gives 17, 34 and 51.
         */
        private String getRgb( int colorType ) {
            String rgb;
            String color = ColorDataManager.getColorData( mActivity, colorType );
            int colorInt = Color.parseColor( color );
            int r = Color.red( colorInt );
            int g = Color.green( colorInt );
            int b = Color.blue( colorInt );
            rgb = String.format( getString( R.string.rgb ), r, g, b );
            return rgb;
        }

        /**
         * Prefixes the mail with a block holding the app name and version, the device brand and
         * model, and the Android release, framed by dashed lines. Nothing opens when no app
         * handles mailto.
         */
        private void actionSendTo() {
            String text = "------------------------------\n";
            text += "  " + getString( R.string.app_name ) + " " + MyUtil.getVersionName( mActivity ) + "\n";
            text += "  " + Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE + "\n";
            text += "------------------------------\n";
            text += getString( R.string.mail_body ) + "\n";
            Intent intent = new Intent( Intent.ACTION_SENDTO, Uri.parse( "mailto:support@mail.example" ) )
                    .putExtra( Intent.EXTRA_TEXT, text );
            if( intent.resolveActivity( mActivity.getPackageManager() ) != null ) {
                startActivity( intent );
            }
        }
        /**
         * Recreates the host activity so that values read in its onCreate, such as the bar and
         * title colours, take effect. The zero transitions around finish, and the no-animation
         * flag on the reused launch intent, make the swap look instant.
         */
        private void restartActivity() {
            mActivity.overridePendingTransition( 0, 0 );
            mActivity.finish();
            mActivity.overridePendingTransition( 0, 0 );
            Intent intent = mActivity.getIntent();
            intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
            startActivity( intent );
        }

        @Override
        public void onDialogAction( String tag, Object object ) {
            if( tag.equals( getString( R.string.ads_type ) ) ) {
                // The list dialog passes the chosen row's position; 0 or 1 here.
                int position = (Integer)object;
                putPreferenceValue( "key_ads_type", position );
                // apply has already updated memory, so this redraw shows the new choice at once.
                findPreference( "key_ads_type" ).setSummary( getPreferenceSummary( "key_ads_type" ) );
            } else if( tag.equals( getString( R.string.write_review ) ) ) {
                switch( (Integer)object ) {
                    // The cast requires the host to be SettingsActivity; getGooglePlayStoreUrl is
                    // private there but reachable from this nested class.
                    case DialogInterface.BUTTON_POSITIVE:
                        // The store app's link, or the web page when no store app is installed.
                        startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( ( (SettingsActivity) mActivity ).getGooglePlayStoreUrl() ) ) );
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // The negative button, labelled contact us, opens the same support mail as
                        // the contact row.
                        actionSendTo();
                        break;
                }
            } else if( tag.equals( getString( R.string.screen_orientation ) ) ) {
                switch( (Integer)object ) {
                    case DialogInterface.BUTTON_POSITIVE:
                        putPreferenceValue( "key_screen_orientation", true );
                        // Applied to the host as well as stored, so rotation changes without a
                        // restart.
                        mActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR );
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        putPreferenceValue( "key_screen_orientation", false );
                        mActivity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
                        break;
                }
                findPreference( "key_screen_orientation" ).setSummary( getPreferenceSummary( "key_screen_orientation" ) );
            } else if( tag.equals( getString( R.string.sort_files ) ) ) {
                int position = (Integer)object;
                // Stores the list position as given; getPreferenceSummary maps 0 to 5 back to the
                // six labels.
                putPreferenceValue( "key_sort_files", position );
                findPreference( "key_sort_files" ).setSummary( getPreferenceSummary( "key_sort_files" ) );
            } else if( tag.equals( getString( R.string.hidden_folder ) ) ) {
                switch( (Integer)object ) {
                    case DialogInterface.BUTTON_POSITIVE:
                        putPreferenceValue( "key_hidden_folder", true );
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        putPreferenceValue( "key_hidden_folder", false );
                        break;
                }
                findPreference( "key_hidden_folder" ).setSummary( getPreferenceSummary( "key_hidden_folder" ) );
            } else if( tag.equals( getString( R.string.show_thumbnails ) ) ) {
                switch( (Integer)object ) {
                    case DialogInterface.BUTTON_POSITIVE:
                        putPreferenceValue( "key_show_thumbnails", true );
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        putPreferenceValue( "key_show_thumbnails", false );
                        break;
                }
                findPreference( "key_show_thumbnails" ).setSummary( getPreferenceSummary( "key_show_thumbnails" ) );
            } else if( tag.equals( getString( R.string.continuous_playback ) ) ) {
                switch( (Integer)object ) {
                    case DialogInterface.BUTTON_POSITIVE:
                        putPreferenceValue( "key_continuous_playback", true );
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        putPreferenceValue( "key_continuous_playback", false );
                        break;
                }
                findPreference( "key_continuous_playback" ).setSummary( getPreferenceSummary( "key_continuous_playback" ) );
            } else if( tag.equals( getString( R.string.background_playback ) ) ) {
                switch( (Integer)object ) {
                    case DialogInterface.BUTTON_POSITIVE:
                        putPreferenceValue( "key_background_playback", true );
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        putPreferenceValue( "key_background_playback", false );
                        break;
                }
                findPreference( "key_background_playback" ).setSummary( getPreferenceSummary( "key_background_playback" ) );
            } else if( tag.equals( getString( R.string.player_orientation ) ) ) {
                switch( (Integer)object ) {
                    case DialogInterface.BUTTON_POSITIVE:
                        putPreferenceValue( "key_player_orientation", true );
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        putPreferenceValue( "key_player_orientation", false );
                        break;
                }
                findPreference( "key_player_orientation" ).setSummary( getPreferenceSummary( "key_player_orientation" ) );
            } else if( tag.equals( getString( R.string.resume_playback ) ) ) {
                switch( (Integer)object ) {
                    case DialogInterface.BUTTON_POSITIVE:
                        putPreferenceValue( "key_resume_playback", true );
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        putPreferenceValue( "key_resume_playback", false );
                        break;
                }
                findPreference( "key_resume_playback" ).setSummary( getPreferenceSummary( "key_resume_playback" ) );
            } else if( tag.equals( getString( R.string.ui_auto_hide ) ) ) {
                switch( (Integer)object ) {
                    case DialogInterface.BUTTON_POSITIVE:
                        putPreferenceValue( "key_ui_auto_hide", true );
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        putPreferenceValue( "key_ui_auto_hide", false );
                        break;
                }
                findPreference( "key_ui_auto_hide" ).setSummary( getPreferenceSummary( "key_ui_auto_hide" ) );
            } else if( tag.equals( getString( R.string.flip_horizontal ) ) ) {
                switch( (Integer)object ) {
                    case DialogInterface.BUTTON_POSITIVE:
                        putPreferenceValue( "key_flip_horizontal", true );
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        putPreferenceValue( "key_flip_horizontal", false );
                        break;
                }
                findPreference( "key_flip_horizontal" ).setSummary( getPreferenceSummary( "key_flip_horizontal" ) );
            } else if( tag.equals( getString( R.string.music_file ) ) ) {
                switch( (Integer)object ) {
                    case DialogInterface.BUTTON_POSITIVE:
                        putPreferenceValue( "key_music_file", true );
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        putPreferenceValue( "key_music_file", false );
                        break;
                }
                findPreference( "key_music_file" ).setSummary( getPreferenceSummary( "key_music_file" ) );
            } else if( tag.equals( getString( R.string.controller_color ) ) ) {
                switch( (Integer)object ) {
                    case DialogInterface.BUTTON_POSITIVE:
                        putPreferenceValue( "key_controller_color", true );
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        putPreferenceValue( "key_controller_color", false );
                        break;
                }
                findPreference( "key_controller_color" ).setSummary( getPreferenceSummary( "key_controller_color" ) );
            } else if( tag.equals( getString( R.string.action_bar ) )
                    || tag.equals( getString( R.string.title ) )
                    || tag.equals( getString( R.string.menu_icon ) )
                    || tag.equals( getString( R.string.accent ) )
                    || tag.equals( getString( R.string.primary_text ) )
                    || tag.equals( getString( R.string.secondary_text ) )
                    || tag.equals( getString( R.string.background ) )
                    || tag.equals( getString( R.string.player_button ) )
                    || tag.equals( getString( R.string.player_text ) )
                    || tag.equals( getString( R.string.seek_bar ) )
                    || tag.equals( getString( R.string.seek_bar_thumb ) ) ) {
                // The tag matched one of eleven colour titles, from action_bar to seek_bar_thumb.
                switch( (Integer)object ) {
                    // Positive keeps the edited colour and restarts so the colour is drawn
                    // everywhere; negative writes the colour saved in onClickColorEdit back for
                    // that type, and any other value changes nothing.
                    case DialogInterface.BUTTON_POSITIVE:
                        restartActivity();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        ColorDataManager.putColorData( mActivity, mColorType, mDefaultColor );
                        break;
                }
            } else if( tag.equals( getString( R.string.reset_colors ) ) ) {
                switch( (Integer)object ) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Removing the keys, rather than writing values, lets every reader fall
                        // back to its default; setActionBar, for one, returns to
                        // default_action_bar for type 1.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( mActivity ).edit();
                        editor.remove( "key_color_type_1" );
                        editor.remove( "key_color_type_2" );
                        editor.remove( "key_color_type_3" );
                        editor.remove( "key_color_type_4" );
                        editor.remove( "key_color_type_5" );
                        editor.remove( "key_color_type_6" );
                        editor.remove( "key_color_type_7" );
                        editor.remove( "key_color_type_8" );
                        editor.remove( "key_color_type_9" );
                        editor.remove( "key_color_type_10" );
                        editor.remove( "key_color_type_11" );
                        editor.apply();
                        // Runs after apply, which has already updated the in-memory values, so the
                        // new instance reads the defaults.
                        restartActivity();
                        break;
                }
            }
        }
    }
}
