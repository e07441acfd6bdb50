/*
 * Stores and reads user-chosen colour strings in the default SharedPreferences, one key per colour
 * type ("key_color_type_" plus the type number). getColorData falls back to a hex string built
 * from a bundled colour resource when no value has been saved. The two putColorData overloads
 * write the same key, either from scaled r, g, b values or from a ready-made string. A value
 * written by either overload is what getColorData returns for that type from then on.
 */
package sollebex.nikunj.karasava.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.util.Constants;
import sollebex.nikunj.karasava.util.Logger;

public class ColorDataManager implements Constants {
    /**
     * Types 1 to 11 each map to one default colour resource. Any other type leaves the default
     * null, so an unsaved value then comes back as null.
     */
    public static String getColorData(Context context, int color_type) {
        String defaultString = null;
        switch (color_type) {
            case 1:
                // "%x" on the ARGB int prints its two's-complement hex with alpha first: an opaque
                // colour 0xFF3F51B5 becomes "#ff3f51b5" (eight digits). A colour whose alpha is 0
                // loses its leading zeros.
                defaultString = String.format(
                        "#%1$x",
                        context.getResources().getColor(
                                R.color.default_action_bar));
                break;
            case 2:
                defaultString = String.format("#%1$x", context.getResources()
                        .getColor(R.color.default_title));
                break;
            case 3:
                defaultString = String.format("#%1$x", context.getResources()
                        .getColor(R.color.default_menu_icon));
                break;
            case 4:
                defaultString = String.format("#%1$x",
                        context.getResources().getColor(R.color.default_accent));
                break;
            case 5:
                defaultString = String.format("#%1$x", context.getResources()
                        .getColor(R.color.default_primary_text));
                break;
            case 6:
                defaultString = String.format("#%1$x", context.getResources()
                        .getColor(R.color.default_secondary_text));
                break;
            case 7:
                defaultString = String.format("#%1$x", context.getResources()
                        .getColor(R.color.default_background));
                break;
            case 8:
                defaultString = String.format("#%1$x", context.getResources()
                        .getColor(R.color.default_player_button));
                break;
            case 9:
                defaultString = String.format("#%1$x", context.getResources()
                        .getColor(R.color.default_player_text));
                break;
            case 10:
                defaultString = String.format("#%1$x", context.getResources()
                        .getColor(R.color.default_seek_bar));
                break;
            case 11:
                defaultString = String.format("#%1$x", context.getResources()
                        .getColor(R.color.default_seek_bar_thumb));
                break;
        }

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // A value saved earlier always wins over the resource default, whatever format it was
        // saved in.
        return sharedPreferences.getString("key_color_type_" + color_type,
                defaultString);
    }

    public static void putColorData(Context context, int color_type, int r,
                                    int g, int b) {
        // Each channel is multiplied by 5 and printed as at least two hex digits, with no alpha.
        // For example r=51, g=0, b=10 gives 255, 0, 50, stored as "#ff0032". Inputs from 0 to 51
        // keep every channel within two digits.
        String colorString = String.format("#%02x%02x%02x", r * 5, g * 5,
                b * 5);
        Logger.d("colorString: " + colorString);

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("key_color_type_" + color_type, colorString);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getColorData already sees the new value.
        editor.apply();
    }

    /**
     * Stores colorString exactly as given, with no format check, so callers decide the format that
     * getColorData will hand back.
     */
    public static void putColorData(Context context, int color_type,
                                    String colorString) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("key_color_type_" + color_type, colorString);
        editor.apply();
    }
}
