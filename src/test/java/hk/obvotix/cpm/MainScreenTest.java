/*
 * Robolectric tests of MainActivity's tabbed screen, each run against a freshly built activity
 * whose feed requests are answered from an empty data file. A test taps views, drives touches or
 * scrolls, or recreates the activity through the shared controller. It then checks the outer
 * pager's page, the tab label colors, the URL the plan page's WebView last loaded, or the intent
 * popped by Ui.started. Checks that depend on the app's work on other threads wait through
 * Ui.waitUntil, which runs the main looper between polls, and settle and shownBanner find the
 * banner pager's pages by scroll position.
 */
package hk.obvotix.cpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept beyond setup so a test can recreate the activity and fetch the new instance from it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startMainScreen() throws Exception {
        // Writes a data file whose root holds no articles or listings, points the local HTTPS feed
        // server at it and starts that server if none listens, so feed requests made while the
        // screen starts are answered with no records.
        Ui.serve("");
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before the first check.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Tests reach into the more fragment's view, so setup blocks, up to Ui.waitUntil's
        // ten-second limit, until that view exists.
        Ui.waitUntil(() -> main.more.getView() != null);
    }

    private String planUrl() {
        // Robolectric's WebView shadow records the URL passed to loadUrl without fetching it, so
        // this is the plan page's last requested address.
        return shadowOf((WebView) main.plan.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Draws the screen, as its frames do, until the pager's scroll has settled on item. */
    private void settle(ViewPager banners, int item) {
        // The bitmap is only a drawing target: a ViewPager moves its smooth scroll forward in
        // computeScroll, which runs while it is drawn, so each poll draws the whole window once to
        // step the scroll.
        Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        Ui.waitUntil(() -> {
            main.getWindow().getDecorView().draw(new Canvas(frame));
            // Settled means both the chosen item and a scroll offset of exactly item pages: for
            // item 2 on a pager 300 pixels wide, getScrollX must reach 600, so a scroll still
            // moving fails the second part.
            return banners.getCurrentItem() == item && banners.getScrollX() == item * banners.getWidth();
        });
    }

    /** The banner page that the pager shows. */
    private View shownBanner(ViewPager banners) {
        // Child order need not match item order, so the page in view is found by position, as the
        // child whose left edge lines up with the pager's scroll offset.
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) return banners.getChildAt(i);
        }
        // Reached when no page's left edge matches, for instance while a scroll is still between
        // pages.
        throw new AssertionError("no banner shown");
    }

    @Test
    public void tabsShowTheirPageAndBackReturnsHome() {
        // A swipe across the tab pages does not page them.
        long t = SystemClock.uptimeMillis();
        float y = main.viewPager.getHeight() - 10;
        // A leftward drag from x 300 to x 20: one down, fourteen moves at x 280, 260 and so on
        // down to 20, and an up, all on one row inside the pager.
        main.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int x = 280; x >= 20; x -= 20) {
            // t += 10 moves each event 10 ms past the last, so the moves read as a drag lasting
            // 140 ms rather than all at one instant.
            main.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        main.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 20, y, 0));
        // Runs the main looper for one 20 ms step and returns, since the condition already holds;
        // this flushes work the touches posted.
        Ui.waitUntil(() -> true);
        assertEquals(0, main.viewPager.getCurrentItem());

        TabLayout tabs = main.findViewById(R.id.tabs);
        // Selecting the fourth tab must move the outer pager to page 3.
        tabs.getTabAt(3).select();
        Ui.waitUntil(() -> main.viewPager.getCurrentItem() == 3);
        for (int i = 0; i < 5; i++) {
            // Exactly one label, the selected tab's, is white; the other four keep the
            // tabUnselected color.
            assertEquals(ContextCompat.getColor(main, i == 3 ? R.color.white : R.color.tabUnselected),
                    main.tabText[i].getCurrentTextColor());
        }
        assertEquals(View.GONE, main.findViewById(R.id.spec).getVisibility());

        // The first back press away from home returns to page 0, shows spec again and whitens the
        // first label instead of leaving; only the second back press finishes the activity.
        main.onBackPressed();
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.spec).getVisibility());
        assertEquals(main.getColor(R.color.white), main.tabText[0].getCurrentTextColor());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannersLoopAndTheirTapsOpenTheirPlan() {
        ViewPager banners = main.mainPage.getView().findViewById(R.id.viewPager);
        // A scroll to item 3 settles on item 1 and one to item 0 settles on item 2, so the end
        // items hand over to the inner ones and the banners loop.
        banners.setCurrentItem(3);
        settle(banners, 1);
        banners.setCurrentItem(0);
        settle(banners, 2);

        // A jump without animation needs no settle; one looper step lets the pager lay out its
        // pages before the tap.
        banners.setCurrentItem(3, false);
        Ui.waitUntil(() -> true);
        // Tapping the page in view turns the outer pager to the plan page, page 1, checks its
        // second plan button and loads plan3.php; item 2 below maps to the first button and
        // plan2.php.
        shownBanner(banners).performClick();
        RadioGroup plans = main.plan.getView().findViewById(R.id.segmentLstype);
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals(R.id.btnPlan2, plans.getCheckedRadioButtonId());
        assertTrue(planUrl().startsWith("https://plans.example/plan3.php"));

        banners.setCurrentItem(2, false);
        Ui.waitUntil(() -> true);
        shownBanner(banners).performClick();
        assertEquals(R.id.btnPlan1, plans.getCheckedRadioButtonId());
        assertTrue(planUrl().startsWith("https://plans.example/plan2.php"));
    }

    private static long timerThreads() {
        // java.util.Timer names its threads "Timer-" followed by a number when given no name, so
        // this counts the live Timer threads of the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void afterRotationThePlanStaysAndBannerTapsReachTheNewScreen() {
        // The second plan is picked before recreating, so the checks below show that the choice
        // survives.
        main.plan.getView().findViewById(R.id.btnPlan2).performClick();
        long timers = timerThreads();
        // recreate destroys the activity and builds a new one from its saved state, as a rotation
        // does, and the fragment manager restores the page fragments, found below by type.
        controller.recreate();
        MainActivity rotated = controller.get();
        Ui.waitUntil(() -> rotated.getSupportFragmentManager().getFragments().size() == 5);
        MainPage home = null;
        Plan plan = null;
        for (Fragment f : rotated.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainPage) home = (MainPage) f;
            if (f instanceof Plan) plan = (Plan) f;
        }
        // The home page's view belongs to the new screen, and its banner timer replaces the old one.
        assertSame(rotated, home.getView().getContext());
        Ui.waitUntil(() -> timerThreads() == timers);

        RadioGroup plans = plan.getView().findViewById(R.id.segmentLstype);
        WebView web = plan.getView().findViewById(R.id.webview);
        assertEquals(R.id.btnPlan2, plans.getCheckedRadioButtonId());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://plans.example/plan3.php"));

        ViewPager banners = home.getView().findViewById(R.id.viewPager);
        banners.setCurrentItem(2, false);
        Ui.waitUntil(() -> true);
        // The tap on the restored home page acts on the rotated activity: its pager turns to page
        // 1 and the restored plan page switches to plan2.php.
        shownBanner(banners).performClick();
        assertEquals(1, rotated.viewPager.getCurrentItem());
        assertEquals(R.id.btnPlan1, plans.getCheckedRadioButtonId());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://plans.example/plan2.php"));
    }

    @Test
    public void planButtonsLoadTheirPlan() {
        // Before any tap the plan page shows plan2.php, the same page that btnPlan1 loads.
        assertTrue(planUrl().startsWith("https://plans.example/plan2.php"));
        main.plan.getView().findViewById(R.id.btnPlan2).performClick();
        assertTrue(planUrl().startsWith("https://plans.example/plan3.php"));
        main.plan.getView().findViewById(R.id.btnPlan1).performClick();
        assertTrue(planUrl().startsWith("https://plans.example/plan2.php"));
    }

    @Test
    public void knowEntriesOpenTheirPage() {
        // Entries and titles pair up by index, and entry i opens id i + 1: the third entry gives
        // id=3 with the title 按揭保費一覽表.
        int[] entries = {R.id.linearLayout, R.id.linearLayout2, R.id.linearLayout3, R.id.linearLayout4};
        String[] titles = {"申請文件", "按揭流程", "按揭保費一覽表", "按揭須知"};
        for (int i = 0; i < 4; i++) {
            main.know.getView().findViewById(entries[i]).performClick();
            // Ui.started pops intents from the application's queue of started activities, so each
            // call returns the next one and a call with no new start returns null.
            Intent page = Ui.started();
            assertEquals(ArticleWebViewer.class.getName(), page.getComponent().getClassName());
            assertEquals(titles[i], page.getStringExtra("title"));
            assertEquals("https://mortgage-portal.example/know.php?apps=1&id=" + (i + 1), page.getStringExtra("link"));
        }
        main.know.getView().findViewById(R.id.linearLayout5).performClick();
        Intent browser = Ui.started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://mortgage-portal.example/know.php?apps=1&id=5"), browser.getData());
    }

    @Test
    public void homeButtonsOpenCalculatorEnquiryAndBrowser() {
        main.findViewById(R.id.btnMort).performClick();
        assertEquals(MortCalEx.class.getName(), Ui.started().getComponent().getClassName());

        main.findViewById(R.id.btnEnquiry).performClick();
        Intent enquiry = Ui.started();
        assertEquals(ArticleWebViewer.class.getName(), enquiry.getComponent().getClassName());
        assertEquals("https://lender.example/app_apply.php", enquiry.getStringExtra("link"));
        // The default is true, so the check fails whether the extra is missing or set to true.
        assertEquals(false, enquiry.getBooleanExtra("zoomSupport", true));

        main.findViewById(R.id.btnSmortgage).performClick();
        Intent browser = Ui.started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://lender.example/smortgage.php"), browser.getData());
    }

    @Test
    public void whatsappEnquiryStartsWhatsappOnlyWhenItIsThere() {
        View button = ((ViewGroup) main.contactus.getView()).getChildAt(0);
        button.performClick();
        // With no WhatsApp activity known to the package manager, the tap starts nothing.
        assertNull(Ui.started());

        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        // Registers a WhatsApp activity with a filter for default-category VIEW intents on https
        // links, so an https VIEW intent aimed at com.whatsapp now resolves.
        packages.addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(whatsapp, filter);
        button.performClick();
        Intent chat = Ui.started();
        assertEquals("com.whatsapp", chat.getPackage());
        assertTrue(chat.getDataString().startsWith("https://api.whatsapp.com/send?phone="));
    }

    @Test
    public void moreOpensArticleListAndListingSearch() {
        main.more.getView().findViewById(R.id.btnArticle).performClick();
        Intent articles = Ui.started();
        assertEquals(ArticleList.class.getName(), articles.getComponent().getClassName());
        assertEquals("A", articles.getStringExtra("type"));
        main.more.getView().findViewById(R.id.btnSecondmor).performClick();
        assertEquals(SecondmorSearcher.class.getName(), Ui.started().getComponent().getClassName());
    }
}
