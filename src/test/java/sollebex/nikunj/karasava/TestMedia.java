package sollebex.nikunj.karasava;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import sollebex.nikunj.karasava.util.MyUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for tests and the start example: grants the permissions as the user does
 * at the prompt, hands a file to Robolectric's MediaStore as the system's scanner would, and tells
 * Robolectric's MediaPlayer, which has no decoder, the file's duration.
 */
public final class TestMedia {
    private TestMedia() {
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Adds a file under relativePath ("Movies/Trip/" for video, "Music/Songs/" for audio) with the
     * given bytes; returns the file on disk, whose name the provider makes unique.
     */
    public static File add(String relativePath, String name, byte[] bytes, int durationMs) throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        ContentResolver resolver = application.getContentResolver();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MyUtil.getExtension(name));
        Uri collection = mimeType.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        Uri uri = resolver.insert(collection, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(bytes);
        }
        String path;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return new File(path);
    }

    public static File add(String relativePath, String name, int durationMs) throws IOException {
        return add(relativePath, name, new byte[16], durationMs);
    }
}
