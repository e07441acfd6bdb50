package sollebex.nikunj.karasava;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherListsTheFolderOfAVideo() throws Exception {
        TestMedia.grantPermissions();
        File video = TestMedia.add("Movies/Trip/", "clip.mp4", 125000);

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcherClass, launcher).setup();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = controller.get().findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(video.getParentFile(), list.getAdapter().getItem(0));
        controller.destroy();
    }
}
