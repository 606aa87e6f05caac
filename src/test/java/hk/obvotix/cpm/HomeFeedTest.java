/*
 * Robolectric test of the home feed in MainActivity: articles marked hot='1' fill the main box and
 * the second box, and an unmarked article is skipped. Taps on a box or on its first message start
 * the viewer with that article's fields.
 */
package hk.obvotix.cpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void hotArticlesFillBothBoxesAndTheirTapsOpenTheViewer() throws Exception {
        // Only the first and third records are hot; the middle one must not take a box.
        Ui.serve("<article hot='1'><author_code>W1</author_code><header>H1</header><title></title>"
                + "<content>C1</content><link>https://app.listings.example/a1</link>"
                + "<msgno1>7</msgno1><msgname1>N1</msgname1><msglink1>https://app.listings.example/m1</msglink1>"
                + "<msgname2>N2</msgname2><msgname3>N3</msgname3><msgcount>2</msgcount></article>"
                + "<article><header>not hot</header></article>"
                + "<article hot='1'><header>H2</header><title>T2</title><msgcount>0</msgcount></article>");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits on the second box's header, which needs the third record to have been read.
        Ui.waitUntil(() -> text(main, R.id.textHeader_sec).length() > 0);

        assertEquals("H1", text(main, R.id.textHeader));
        // An empty field shows "--" and the fields after it are still read.
        assertEquals("--", text(main, R.id.textTitle));
        assertEquals("C1", text(main, R.id.textContent));
        assertEquals("N1", text(main, R.id.textMsgname1));
        assertEquals("--", text(main, R.id.textMsgdate1));
        // Message rows follow msgcount, not the names present: a count of 2 shows row 2 and hides
        // row 3 though msgname3 is set.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutMsg2).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutMsg3).getVisibility());
        assertEquals("H2", text(main, R.id.textHeader_sec));
        assertEquals("--", text(main, R.id.textContent_sec));
        // msgcount 0 hides the second box's message section.
        assertEquals(View.GONE, main.findViewById(R.id.layoutMsg_sec).getVisibility());

        main.findViewById(R.id.buttonMainBox).performClick();
        Intent box = Ui.started();
        assertEquals(ArticleWebViewer.class.getName(), box.getComponent().getClassName());
        assertEquals("https://app.listings.example/a1", box.getStringExtra("link"));
        // The title extra is the header, not the empty title field.
        assertEquals("H1", box.getStringExtra("title"));
        assertEquals("W1", box.getStringExtra("author_code"));

        main.findViewById(R.id.layoutMsg1).performClick();
        Intent message = Ui.started();
        assertEquals("https://app.listings.example/m1", message.getStringExtra("link"));
        // The first message row opens msglink1 with msgno1 as the anchor.
        assertEquals("7", message.getStringExtra("anchor"));

        // The second box has no link, so its tap opens nothing.
        main.findViewById(R.id.buttonMainBox_sec).performClick();
        assertNull(Ui.started());
    }
}
