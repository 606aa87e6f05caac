/*
 * Robolectric tests for the mortgagee-sale screens: the search form, the result list and the
 * detail page. Each test builds listing XML with listing() and hands it to Ui.serve. It then opens
 * the activities one after another, feeding each the intent the previous one started, and waits on
 * visibility because loading runs off the UI thread. Together they check filtering by district,
 * usage and building text, and the list's price, address and text-size formatting. They also check
 * the '--' fallback for empty fields and how a missing record or a failed load is shown.
 */
package hk.obvotix.cpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListingTest {
    /**
     * d and t are attributes, which the search test treats as district code and usage code; the
     * other fields go inside after ref.
     */
    private static String listing(String ref, String d, String t, String fields) {
        return "<listing d='" + d + "' t='" + t + "'><ref>" + ref + "</ref>" + fields + "</listing>";
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Text size in pixels divided by the pixel size of 1 sp gives the size in sp.
     */
    private static float sp(TextView view) {
        return view.getTextSize() / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                view.getResources().getDisplayMetrics());
    }

    @Test
    public void searchReachesTheServerAndAResultOpensItsDetail() throws Exception {
        // Five records: S1 and S5 match the search; S2 has usage R, S3 district ST and S4 no
        // matching text, while S5 matches through its address alone.
        Ui.serve(listing("S1", "KT", "I", "<district>觀塘</district><building>Grand Tower</building>"
                        + "<cbuilding>宏大中心</cbuilding><address>1 Hoi Yuen Road</address><price>1234.4</price>"
                        + "<floor>12樓</floor><mortgagee>恒信銀行</mortgagee><usage>工業</usage>"
                        + "<remark>交吉，連天台及兩個車位，業主急售，歡迎預約睇樓，價錢可議，另有多個單位可供選擇</remark>")
                + listing("S2", "KT", "R", "<building>Grand Court</building>")
                + listing("S3", "ST", "I", "<building>Grand Plaza</building>")
                + listing("S4", "KT", "I", "<building>Other</building>")
                + listing("S5", "KT", "I", "<caddress>開源道1號</caddress><address>1 Hoi Yuen Road</address>"));
        SecondmorSearcher searcher = Robolectric.buildActivity(SecondmorSearcher.class).setup().get();
        // The position is looked up in the value array, so reordering districts does not break the
        // test.
        int kwunTong = Arrays.asList(searcher.getResources().getStringArray(R.array.secondmor_district_list_value)).indexOf("KT");
        ((Spinner) searcher.findViewById(R.id.spinnerDistrict)).setSelection(kwunTong);
        ((Spinner) searcher.findViewById(R.id.spinnerUsage)).setSelection(3);
        ((EditText) searcher.findViewById(R.id.editTextBuilding)).setText("Hoi Yuen");
        // The spinner's selection listener runs later, so the test waits until the searcher has
        // recorded the district before searching.
        Ui.waitUntil(() -> searcher.distSelectedPosition == kwunTong);
        Ui.withText(searcher.getWindow().getDecorView(), "搜尋").performClick();
        Intent search = Ui.started();
        assertEquals("KT", search.getStringExtra("district"));
        // Usage travels as the spinner position, an int.
        assertEquals(3, search.getIntExtra("usage", -1));
        assertEquals("Hoi Yuen", search.getStringExtra("building"));

        // Only S1 and S5 are industrial, in Kwun Tong and on Hoi Yuen Road.
        SecondmorList list = Robolectric.buildActivity(SecondmorList.class, search).setup().get();
        ListView lv = list.findViewById(android.R.id.list);
        Ui.waitUntil(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter().getCount() == 2);
        // mRef lists the refs of the rows in order.
        assertEquals(Arrays.asList("S1", "S5"), list.mRef);
        View row = lv.getChildAt(0);
        TextView price = row.findViewById(R.id.textPrice);
        // The price, in 萬, is shown with grouping and no decimals: 1234.4 becomes $1,234萬.
        assertEquals("$1,234萬", price.getText().toString());
        // District name, a space, then the English address.
        assertEquals("觀塘 1 Hoi Yuen Road", ((TextView) row.findViewById(R.id.textAddress)).getText().toString());
        assertEquals(15, sp(price), 0.01);
        // The price keeps its 15 sp while the long remark is set smaller.
        assertTrue(sp(row.findViewById(R.id.textRemark)) < 15);

        lv.performItemClick(row, 0, 0);
        // The row's intent opens the detail page.
        SecondmorDetail detail = Robolectric.buildActivity(SecondmorDetail.class, Ui.started()).setup().get();
        Ui.waitUntil(() -> detail.findViewById(R.id.layoutMain).getVisibility() == View.VISIBLE);
        assertEquals("宏大中心", text(detail, R.id.textHeaderLine1));
        assertEquals("Grand Tower", text(detail, R.id.textHeaderLine2));
        assertEquals("恒信銀行", text(detail, R.id.textMortgagee));
        // The detail shows the price as served, unformatted.
        assertEquals("1234.4", text(detail, R.id.textPrice));
        // A field absent from the record shows --.
        assertEquals("--", text(detail, R.id.textEstname));

        // Without cbuilding and building the header falls back to the addresses.
        SecondmorDetail fallback = Robolectric.buildActivity(SecondmorDetail.class,
                new Intent().putExtra("ref", "S5")).setup().get();
        Ui.waitUntil(() -> fallback.findViewById(R.id.layoutMain).getVisibility() == View.VISIBLE);
        assertEquals("開源道1號", text(fallback, R.id.textHeaderLine1));
        assertEquals("1 Hoi Yuen Road", text(fallback, R.id.textHeaderLine2));

        // A ref with no record shows the no-record layout and hides the main layout.
        SecondmorDetail unknown = Robolectric.buildActivity(SecondmorDetail.class,
                new Intent().putExtra("ref", "S9")).setup().get();
        Ui.waitUntil(() -> unknown.findViewById(R.id.layoutNoRecord).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.layoutMain).getVisibility());

        // With stub.data naming a missing file the fetch is expected to fail: an alert appears and
        // the main layout stays hidden.
        System.setProperty("stub.data", "/nonexistent/feeds.xml");
        SecondmorDetail failed = Robolectric.buildActivity(SecondmorDetail.class,
                new Intent().putExtra("ref", "S1")).setup().get();
        Ui.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(View.GONE, failed.findViewById(R.id.layoutMain).getVisibility());
    }

    @Test
    public void emptyFieldsTakeTheirFallbackAndAPageThatFailsIsNotListed() throws Exception {
        Ui.serve(listing("S1", "KT", "R", "<building>Grand Court</building><remark></remark><mortgagee/>"
                        + "<price>800</price><floor>3樓</floor>")
                + listing("S2", "KT", "R", "<address>2 Hoi Yuen Road</address><price>900</price>"));
        // Usage 0 with an empty building lists both KT records, whose usage is R.
        Intent search = new Intent().putExtra("district", "KT").putExtra("usage", 0).putExtra("building", "");
        SecondmorList list = Robolectric.buildActivity(SecondmorList.class, search).setup().get();
        ListView lv = list.findViewById(android.R.id.list);
        // Waits for two laid-out child rows, since the assertions read the row views.
        Ui.waitUntil(() -> lv.getVisibility() == View.VISIBLE && lv.getChildCount() == 2);
        assertEquals(Arrays.asList("S1", "S2"), list.mRef);
        // An empty remark shows --, while the floor after it is still read.
        assertEquals("--", ((TextView) lv.getChildAt(0).findViewById(R.id.textRemark)).getText().toString());
        assertEquals("3樓", ((TextView) lv.getChildAt(0).findViewById(R.id.textFloor)).getText().toString());
        assertEquals("$900萬", ((TextView) lv.getChildAt(1).findViewById(R.id.textPrice)).getText().toString());

        SecondmorDetail detail = Robolectric.buildActivity(SecondmorDetail.class,
                new Intent().putExtra("ref", "S1")).setup().get();
        Ui.waitUntil(() -> detail.findViewById(R.id.layoutMain).getVisibility() == View.VISIBLE);
        assertEquals("Grand Court", text(detail, R.id.textHeaderLine2));
        assertEquals("--", text(detail, R.id.textRemark));
        // A self-closing mortgagee element also shows --.
        assertEquals("--", text(detail, R.id.textMortgagee));
        assertEquals("800", text(detail, R.id.textPrice));

        // A price that is not a number fails the page: the dialog, and no half-read rows.
        Ui.serve(listing("S1", "KT", "R", "<price>面議</price>") + listing("S2", "KT", "R", "<price>900</price>"));
        SecondmorList failed = Robolectric.buildActivity(SecondmorList.class, search).setup().get();
        Ui.waitUntil(() -> failed.findViewById(R.id.layoutNoRecord).getVisibility() == View.VISIBLE);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.GONE, failed.findViewById(android.R.id.list).getVisibility());
        // mRef stays empty: neither record of the failed page is kept.
        assertTrue(failed.mRef.isEmpty());
    }

    @Test
    public void resetClearsTheSearchForm() {
        SecondmorSearcher searcher = Robolectric.buildActivity(SecondmorSearcher.class).setup().get();
        Spinner district = searcher.findViewById(R.id.spinnerDistrict);
        Spinner usage = searcher.findViewById(R.id.spinnerUsage);
        EditText building = searcher.findViewById(R.id.editTextBuilding);
        district.setSelection(4);
        usage.setSelection(2);
        building.setText("景峰");
        Ui.withText(searcher.getWindow().getDecorView(), "重設").performClick();
        // 重設 returns both spinners to their first position and empties the building field.
        assertEquals(0, district.getSelectedItemPosition());
        assertEquals(0, usage.getSelectedItemPosition());
        assertEquals("", building.getText().toString());
    }
}
