/*
 * Robolectric tests of the launch path: the splash screen when online, when offline and when left
 * during its delay, and the tabs MainActivity shows at start.
 */
package hk.obvotix.cpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOnlineOpensMainActivityAndFinishes() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent[] next = new Intent[1];
        // A one-slot array lets the lambda store the intent it finds, since a lambda can only
        // assign to array slots or fields, not to local variables.
        Ui.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftDuringItsDelayOpensNothing() throws InterruptedException {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        splash.get().onBackPressed();
        // Back, pause, stop and destroy leave the splash during its delay; 2.5 s of real time and
        // a main looper run then give any pending start its chance before checking that nothing
        // started.
        splash.pause().stop().destroy();
        Thread.sleep(2500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(Ui.started());
    }

    @Test
    public void splashOfflineShowsDialogAndStays() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the connectivity manager report no connection, which sends
        // the splash down its offline path.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Thread.sleep(2500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Offline, the splash stays open behind its dialog instead of moving on.
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void mainActivityShowsFiveTabsWithTheFirstHighlighted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] labels = {"主頁", "最新優惠", "按揭須知", "聯絡我們", "更多..."};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            TextView label = tabs.getTabAt(i).getCustomView().findViewById(R.id.textView2);
            assertEquals(labels[i], label.getText().toString());
            // Only the first tab's label is white at start; the other four use tabUnselected.
            assertEquals(ContextCompat.getColor(main, i == 0 ? R.color.white : R.color.tabUnselected), label.getCurrentTextColor());
        }
    }
}
