package sollebex.nikunj.karasava.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

import sollebex.nikunj.karasava.R;
import sollebex.nikunj.karasava.entity.ColorDataManager;

public class MyUtil implements Constants {

    /**
     * 1 for a directory, otherwise the type of its name.
     */
    public static int getFileType(File file) {
        if (file.isDirectory()) {
            return 1;
        }
        return getFileType(file.getName());
    }

    /**
     * Takes a name, path or title: 2 for video, 3 for audio, by the MIME type of its extension, else
     * 0.
     */
    public static int getFileType(String name) {
        String mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(getExtension(name).toLowerCase(Locale.US));
        if (mimeType == null) {
            return 0;
        } else if (mimeType.startsWith("video/")) {
            return 2;
        } else if (mimeType.startsWith("audio/")) {
            return 3;
        }
        return 0;
    }

    /**
     * The text after the name's last dot, or "" when it has none.
     */
    public static String getExtension(String name) {
        String fileName = new File(name).getName();
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /**
     * Replaces the last occurrence of target, taken literally.
     */
    public static String replaceLast(String text, String target, String replacement) {
        int index = text.lastIndexOf(target);
        if (index < 0) {
            return text;
        }
        return text.substring(0, index) + replacement + text.substring(index + target.length());
    }

    /**
     * True when the name holds a character that a file name can't hold.
     */
    public static boolean isBadFileName(String name) {
        return name.matches(".*[\\\\/:*?\"<>|\\x00].*");
    }

    /**
     * A readable size, for example "1.5 MB".
     */
    public static String getFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        int exp = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The drawable tinted with the stored colour of colorType.
     */
    public static Drawable getColoredDrawable(Context context, int resId, int colorType) {
        return getTintedDrawable(context, resId,
                Color.parseColor(ColorDataManager.getColorData(context, colorType)));
    }

    /**
     * The drawable tinted with the theme colour that onColorSelection stores under
     * key_color_type_1.
     */
    public static Drawable getColoredDrawableBynikss(Context context, int resId) {
        return getTintedDrawable(context, resId, PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("key_color_type_1", context.getResources().getColor(R.color.default_action_bar)));
    }

    /**
     * MULTIPLY keeps the drawable's own shades, so its states stay apart, and colours a white icon
     * fully.
     */
    private static Drawable getTintedDrawable(Context context, int resId, int color) {
        Drawable drawable = context.getResources().getDrawable(resId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    /**
     * Asks the system to index a file that MediaStore does not know, so that it gets a row and a
     * thumbnail. Android 11 and later refuse an app's own _data insert.
     */
    public static void insertThumbnail(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }
}
