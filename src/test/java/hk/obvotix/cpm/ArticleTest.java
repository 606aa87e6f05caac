/*
 * Robolectric tests for the article screens: the paged article list, its rows and message links,
 * the web viewer, and the author's More list opened from it. Each test builds article XML with
 * articles() and passes it to Ui.serve. It then builds the activity and waits until the state it
 * asserts has appeared, since loading runs off the UI thread. Paging goes through EndlessAdapter's
 * pending row, driven by scrollToEnd.
 */
package hk.obvotix.cpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    /** n articles of a type by an author, numbered from 0. */
    private static String articles(int n, String type, String author) {
        // Records carry header H<i>, title T<i>, a link ending a<i> and one message numbered i +
        // 100, so record 0 has anchor 100; the day digit i % 9 + 1 stays within 1 to 9, so i = 9
        // wraps back to 1.
        StringBuilder records = new StringBuilder();
        for (int i = 0; i < n; i++) {
            records.append("<article type='").append(type).append("'><author_code>").append(author)
                    .append("</author_code><header>H").append(i).append("</header><title>T").append(i)
                    .append("</title><writedate>2026-12-0").append(i % 9 + 1).append("</writedate>")
                    .append("<link>https://app.listings.example/a").append(i).append("</link>")
                    .append("<msgno1>").append(i + 100).append("</msgno1><msgname1>M").append(i)
                    .append("</msgname1><msglink1>https://app.listings.example/m").append(i)
                    .append("</msglink1><msgcount>1</msgcount></article>");
        }
        return records.toString();
    }

    private static ListView list(android.app.Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /**
     * Scrolls to the pending row, which fetches the next page, until the list ends with count rows.
     */
    private static void scrollToEnd(ListView lv, int count) {
        // Selecting the last wrapped row brings the pending row on screen, and its getView starts
        // an AppendTask; repeating covers pages loaded one after another.
        Ui.waitUntil(() -> {
            // The last record at the top shows the pending row below it.
            lv.setSelection(((EndlessAdapter) lv.getAdapter()).getWrappedAdapter().getCount() - 1);
            // The total includes the pending row, so it equals count only after a fetch returned
            // false and the pending row is gone: 12 records count 13 until then.
            return lv.getAdapter().getCount() == count;
        });
    }

    @Test
    public void articleListPagesByTenAndItsRowsOpenTheViewer() throws Exception {
        // Twelve type A and three type B records by one author; the list asks for type A only.
        Ui.serve(articles(12, "A", "W1") + articles(3, "B", "W1"));
        ArticleList activity = Robolectric.buildActivity(ArticleList.class,
                new Intent().putExtra("type", "A")).setup().get();
        ListView lv = list(activity);
        Ui.waitUntil(() -> lv.getVisibility() == View.VISIBLE);
        // First page of ten plus the pending row.
        assertEquals(10 + 1, lv.getAdapter().getCount());

        // 10 more asked from start=10 give the last 2; the empty page after them ends paging.
        scrollToEnd(lv, 12);
        // mHeader holds headers in list order, so index 11 is the twelfth record.
        assertEquals("H11", activity.mHeader.get(11));

        lv.setSelection(0);
        // Waits for row views to be laid out again after scrolling back to the top.
        Ui.waitUntil(() -> lv.getChildCount() > 0);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent row = Ui.started();
        assertEquals(ArticleWebViewer.class.getName(), row.getComponent().getClassName());
        assertEquals("https://app.listings.example/a0", row.getStringExtra("link"));
        // The row's intent carries the type the list was opened with.
        assertEquals("A", row.getStringExtra("type"));

        lv.getChildAt(0).findViewById(R.id.textMsgname1).performClick();
        Intent message = Ui.started();
        assertEquals("https://app.listings.example/m0", message.getStringExtra("link"));
        // The message name opens its own link, with record 0's msgno1, 100, as the anchor.
        assertEquals("100", message.getStringExtra("anchor"));
    }

    @Test
    public void anArticleWithAnEmptyFieldKeepsItsPageWhole() throws Exception {
        Ui.serve("<article type='A'><header>E</header><title>TE</title><content></content>"
                + "<link>https://app.listings.example/e</link></article>" + articles(2, "A", "W1"));
        ArticleList activity = Robolectric.buildActivity(ArticleList.class,
                new Intent().putExtra("type", "A")).setup().get();
        Ui.waitUntil(() -> list(activity).getVisibility() == View.VISIBLE);
        // The empty content and the missing author_code and message fields shift nothing: headers,
        // links and titles stay aligned by index.
        assertEquals(Arrays.asList("E", "H0", "H1"), activity.mHeader);
        assertEquals("https://app.listings.example/e", activity.mLink.get(0));
        assertEquals("T1", activity.mTitle.get(2));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void articleListWithoutArticlesShowsNoRecord() throws Exception {
        // Only type B records exist, so the type A list is empty.
        Ui.serve(articles(2, "B", "W1"));
        ArticleList activity = Robolectric.buildActivity(ArticleList.class,
                new Intent().putExtra("type", "A")).setup().get();
        Ui.waitUntil(() -> activity.findViewById(R.id.layoutNoRecord).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void articleListFetchFailureShowsTheDialog() throws Exception {
        Ui.serve(articles(1, "A", "W1"));
        // With stub.data naming a file that does not exist, the load is expected to fail, showing
        // the no-record layout and the alert.
        System.setProperty("stub.data", "/nonexistent/feeds.xml");
        ArticleList activity = Robolectric.buildActivity(ArticleList.class,
                new Intent().putExtra("type", "A")).setup().get();
        Ui.waitUntil(() -> activity.findViewById(R.id.layoutNoRecord).getVisibility() == View.VISIBLE);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void viewerMoreListsTheAuthorsArticlesByTwentyAndOpensThemInMoreView() throws Exception {
        // 25 records by W7 and 3 by W8; the viewer is opened for W7.
        Ui.serve(articles(25, "A", "W7") + articles(3, "A", "W8"));
        Intent open = new Intent().putExtra("title", "H0").putExtra("link", "https://app.listings.example/a0")
                .putExtra("anchor", "100").putExtra("author_code", "W7").putExtra("type", "A").putExtra("pagewidth", 450);
        ArticleWebViewer viewer = Robolectric.buildActivity(ArticleWebViewer.class, open).setup().get();
        assertEquals("H0", ((TextView) viewer.findViewById(R.id.textTopBarTitle)).getText().toString());
        WebView web = viewer.findViewById(R.id.webview);
        assertEquals("https://app.listings.example/a0", shadowOf(web).getLastLoadedUrl());
        // Full progress makes the viewer load a script setting the location hash to the anchor,
        // and shows the WebView.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("javascript:window.location.hash=100", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());

        Ui.withText(viewer.findViewById(R.id.topBar), "更多").performClick();
        Intent more = Ui.started();
        assertEquals(ArticleMore.class.getName(), more.getComponent().getClassName());
        // Opening the More list also finishes the viewer.
        assertTrue(viewer.isFinishing());

        ArticleMore list = Robolectric.buildActivity(ArticleMore.class, more).setup().get();
        ListView lv = list(list);
        Ui.waitUntil(() -> lv.getVisibility() == View.VISIBLE);
        // The More list pages by twenty: twenty rows plus the pending row.
        assertEquals(20 + 1, lv.getAdapter().getCount());
        // Ends at 25, so the three W8 records are not listed.
        scrollToEnd(lv, 25);

        // A null view is enough here, so row 21 need not be on screen.
        lv.performItemClick(null, 21, 0);
        Intent row = Ui.started();
        assertEquals("https://app.listings.example/a21", row.getStringExtra("link"));
        ArticleWebViewer moreView = Robolectric.buildActivity(ArticleWebViewer.class, row).setup().get();
        // A viewer opened from the More list shows the second top bar, titled with the header H0
        // passed along, not row 21's.
        assertEquals(View.GONE, moreView.findViewById(R.id.topBar).getVisibility());
        assertEquals(View.VISIBLE, moreView.findViewById(R.id.topBar2).getVisibility());
        assertEquals("H0", ((TextView) moreView.findViewById(R.id.textTopBarTitle2)).getText().toString());

        Ui.withText(moreView.findViewById(R.id.topBar2), "返回").performClick();
        // Its back button finishes the viewer.
        assertTrue(moreView.isFinishing());
    }
}
