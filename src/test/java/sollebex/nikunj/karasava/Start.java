package sollebex.nikunj.karasava;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import sollebex.nikunj.karasava.util.MyUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on its host, Robolectric, and prints what its first screen shows. Run by the
 * README's start command with -Dmedia=/some/folder; the test command leaves it out. Every media
 * file of that folder is handed to MediaStore under Movies/[folder]/ as the system's scanner
 * would, with its duration read from the file, since the host's player has no decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        TestMedia.grantPermissions();
        File folder = new File(System.getProperty("media", "."));
        for (File file : folder.listFiles()) {
            if (file.isFile() && MyUtil.getFileType(file) > 1) {
                byte[] bytes = Files.readAllBytes(file.toPath());
                TestMedia.add("Movies/" + folder.getName() + "/", file.getName(), bytes, duration(bytes));
            }
        }

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcherClass, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = controller.get();
        System.out.println(activity.getTitle());
        ListView list = activity.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            System.out.println(text(row, R.id.file_name) + " | " + text(row, R.id.file_size) + " | "
                    + text(row, R.id.file_last_modified));
        }
        controller.destroy();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Milliseconds: from the movie header of an MP4 family file, else from the bit rate of the
     * first MPEG audio frame (constant bit rate), else 0.
     */
    private static int duration(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        for (int i = 4; i + 28 < bytes.length; i++) {
            if (bytes[i] == 'm' && bytes[i + 1] == 'v' && bytes[i + 2] == 'h' && bytes[i + 3] == 'd') {
                boolean wide = bytes[i + 4] == 1;
                long timescale = buffer.getInt(i + (wide ? 24 : 16)) & 0xffffffffL;
                long units = wide ? buffer.getLong(i + 28) : buffer.getInt(i + 20) & 0xffffffffL;
                return (int) (units * 1000 / timescale);
            }
        }
        int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        for (int i = 0; i + 2 < bytes.length; i++) {
            if ((bytes[i] & 0xff) == 0xff && (bytes[i + 1] & 0xfe) == 0xfa) {
                int index = (bytes[i + 2] & 0xf0) >> 4;
                if (index > 0 && index < kbps.length) {
                    return (int) ((bytes.length - i) * 8L / kbps[index]);
                }
            }
        }
        return 0;
    }
}
