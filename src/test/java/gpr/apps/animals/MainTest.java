package gpr.apps.animals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void launchShowsBeeTheGalleryAndBothBanners() {
        Main main = Launch.main();
        assertEquals("Bee", ((TextView) main.findViewById(R.id.text)).getText().toString());
        assertEquals(37, ((HListView) main.findViewById(R.id.gallery)).getAdapter().getCount());
        ViewGroup ads = (ViewGroup) main.findViewById(R.id.adContainer);
        assertEquals(2, ads.getChildCount());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(1, main.getSharedPreferences("gpr.apps.animals", 0).getInt("APPIRATER_USE_COUNT", 0));
    }
}
