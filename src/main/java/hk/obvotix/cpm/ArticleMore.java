/*
 * Shows a paged list of article titles and dates for one author code, fetched as XML over HTTPS,
 * and opens a tapped article in ArticleWebViewer. onCreate reads the intent extras and starts
 * InitTask, whose background step downloads the first page of up to 20 records; onPostExecute
 * moves that page into the m* lists and builds a ListAdapter over row indexes. Later pages come
 * through ListAdapter, where cacheInBackground fetches from recordStart and appendCachedData
 * merges the result. downloadXML only fills the per-page d* arrays and lastCount, and appendRecord
 * must follow each successful download to copy that page into the m* lists and advance
 * recordStart.
 */
package hk.obvotix.cpm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ArticleMore extends AppCompatActivity {

    /**
     * Stays hidden until the first page arrives and is made visible in onPostExecute.
     */
    ListView lv;

    private Activity activity;
    private InitTask initTask;
    /**
     * Assigned in InitTask.doInBackground and used by ListAdapter.getView. The adapter is only
     * created in onPostExecute, after that assignment.
     */
    private LayoutInflater inflater = null;

    // Input data
    private String searchInfoHeader, searchInfoType, searchInfoAuthor_code, searchInfoViewType;

    // Output data
    private String dPid[], dAuthor_code[], dWritedate[], dTitle[], dLink[];
    /**
     * Records from all pages loaded so far. Index i in each list is row position i, which is also
     * the Integer stored at that position in the wrapped ArrayAdapter.
     */
    ArrayList<String> mPid = new ArrayList<>();
    ArrayList<String> mAuthor_code = new ArrayList<>();
    ArrayList<String> mWritedate = new ArrayList<>();
    ArrayList<String> mTitle = new ArrayList<>();
    ArrayList<String> mLink = new ArrayList<>();

    /**
     * Offset sent as the start parameter of the next request. appendRecord advances it by
     * lastCount.
     */
    int recordStart = 0;
    /**
     * Page size sent as the count parameter. getPendingView also compares lastCount with it.
     */
    final int recordCount = 20;
    /**
     * Number of result elements in the latest download. It is 0 after an empty page or any
     * failure.
     */
    int lastCount = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.articlemore);

        lv = findViewById(android.R.id.list);

        // When the intent carries no extras, the search fields stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            searchInfoAuthor_code = extras.getString("author_code");
            searchInfoHeader = extras.getString("header");
            searchInfoType = extras.getString("type");
        }

        setTitle(searchInfoHeader);

        activity = this;
        initTask = new InitTask();
        // The download runs on the AsyncTask background thread, and the list is built in
        // onPostExecute on the UI thread.
        initTask.execute(this);
    }

    @Override
    public void onDestroy() {
        // ListAdapter is an inner class that refers back to this activity, so the list drops it
        // here.
        lv.setAdapter(null);
        super.onDestroy();
    }


    // ----------------------------------------------------
// Retrieve Data
    // ----------------------------------------------------

    public boolean downloadXML(int start, int count) {
        boolean result = false;
        // This is reset first so that a failure at any later step leaves nothing for appendRecord
        // to copy.
        lastCount = 0;
        try {
            // Pages are addressed by offset and size. For example, the second page is requested
            // with start=20&count=20.
            String url = "https://app.estate-feed.example/agent/rss/article_search_cpm.php?os=android&agtcode="
                    + this.getResources().getString(R.string.app_agtcode)
                    + "&author_code=" + searchInfoAuthor_code
                    + "&start=" + start + "&count=" + count;

            InputStream in = new URL(url).openStream();

            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            factory.setExpandEntityReferences(false);
            Document document;
            try {
                document = factory.newDocumentBuilder().parse(
                        new InputSource(in));
            } finally {
                in.close();
            }
            // Adjacent text nodes are merged so that getFirstChild returns the whole text of each
            // field.
            document.getDocumentElement().normalize();

            NodeList nl = document.getElementsByTagName("result");

            int k = nl.getLength();
            lastCount = k;

            // Arrays are sized to this page. A field that is absent or empty in a record stays
            // null and is defaulted by appendRecord.
            dPid = new String[k];
            dAuthor_code = new String[k];
            dWritedate = new String[k];
            dTitle = new String[k];
            dLink = new String[k];

            for (int i = 0; i < k; i++) {
                // Child element names are matched without regard to case, and unknown names are
                // ignored. A field repeated within one record keeps its last value.
                NodeList child = nl.item(i).getChildNodes();
                for (int j = 0; j < child.getLength(); j++) {
                    final Node node = child.item(j);
                    final String name = node.getNodeName();
                    // an empty element is skipped like an absent one
                    if (node.getFirstChild() == null) continue;

                    if (name.equalsIgnoreCase("pid")) {
                        dPid[i] = node.getFirstChild().getNodeValue().trim();
                    } else if (name.equalsIgnoreCase("author_code")) {
                        dAuthor_code[i] = node.getFirstChild().getNodeValue().trim();
                    } else if (name.equalsIgnoreCase("writedate")) {
                        dWritedate[i] = node.getFirstChild().getNodeValue().trim();
                    } else if (name.equalsIgnoreCase("title")) {
                        dTitle[i] = node.getFirstChild().getNodeValue().trim();
                    } else if (name.equalsIgnoreCase("link")) {
                        dLink[i] = node.getFirstChild().getNodeValue().trim();
                    }
                }
            }

            result = true;
        } catch (Exception e) {
            // XMLERROR
            System.out.println("XML Pasing Excpetion = " + e);
            // Any network or parse error ends up here. lastCount is set to 0, so a partly filled
            // page is never appended.
            lastCount = 0;
        }

        return result;
    }

    // ----------------------------------------------------
// Append Data
    // ----------------------------------------------------
    public void appendRecord() {
        // Append records
        for (int i = 0; i < lastCount; i++) {
            // Missing pid and writedate become "", while missing author_code, title and link
            // become "--". This keeps all five lists the same length, so one index still names one
            // record.
            if (dPid[i] != null) {
                mPid.add(dPid[i]);
            } else {
                mPid.add("");
            }

            if (dAuthor_code[i] != null) {
                mAuthor_code.add(dAuthor_code[i]);
            } else {
                mAuthor_code.add("--");
            }

            if (dWritedate[i] != null) {
                mWritedate.add(dWritedate[i]);
            } else {
                mWritedate.add("");
            }

            if (dTitle[i] != null) {
                mTitle.add(dTitle[i]);
            } else {
                mTitle.add("--");
            }

            if (dLink[i] != null) {
                mLink.add(dLink[i]);
            } else {
                mLink.add("--");
            }
        }

        // For example, a first page of 20 gives 20, and a following page of 7 gives 27.
        recordStart = recordStart + lastCount;

        // The page arrays are consumed once. lastCount keeps its value, so appendRecord must not
        // run again until downloadXML has refilled them.
        dPid = null;
        dAuthor_code = null;
        dWritedate = null;
        dTitle = null;
        dLink = null;
    }

    // ----------------------------------------------------
// Endless Adapter
    // ----------------------------------------------------
    class ListAdapter extends EndlessAdapter {
        /**
         * The wrapped adapter holds only positions 0..n-1. getView reads each row's text from the
         * m* lists by position.
         */
        ListAdapter(ArrayList<Integer> listData) {
            super(new ArrayAdapter<Integer>(ArticleMore.this,
                    R.layout.articlemoreitem, R.id.textTitle, listData));
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            View row = getLayoutInflater().inflate(R.layout.artlistitem,
                    parent, false);

            // The pending row hides the item layout. Its loading indicator is shown only when the
            // last page was full, that is 20 records; a shorter page is treated as the last one.
            row.findViewById(R.id.layoutListItem).setVisibility(View.GONE);

            if (lastCount == recordCount)
                row.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);

            return (row);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions inside the wrapped adapter's count are real records. Any position past
            // them is passed to the base class.
            if (position < getWrappedAdapter().getCount()) {
                View row = convertView;
                ViewHolder viewHolder;

                // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a
                // row is first inflated.
                if (row == null) { // No view to re-use so we must inflate layout if needed

                    row = inflater.inflate(R.layout.artlistitem, null);

                    viewHolder = new ViewHolder(); // Create View Holder
                    viewHolder.textWritedate = row.findViewById(R.id.textWritedate);
                    viewHolder.textTitle = row.findViewById(R.id.textTitle);
                    row.setTag(viewHolder); // Store the ViewHolder as a row tag

                } else { // Fetch a ViewHolder from the row tag
                    viewHolder = (ViewHolder) row.getTag();
                }

                viewHolder.textWritedate.setText(mWritedate.get(position));
                viewHolder.textTitle.setText(mTitle.get(position));

                Utils.adjustTextSizeToFit(viewHolder.textTitle, 280, 16, mTitle.get(position));

                return (row);
            }

            return (super.getView(position, convertView, parent));
        }

        @Override
        protected boolean cacheInBackground() {
            downloadXML(recordStart, recordCount); // Download Data
            // Reports success only for a non-empty page. A failed download and an empty page both
            // return false.
            return (lastCount > 0);
        }

        @Override
        protected void appendCachedData() {
            // appendRecord must run before the indexes are added, so the m* lists already cover
            // the new positions. For example, with 20 rows and lastCount 20, positions 20..39 are
            // added.
            if (lastCount > 0) {
                ArrayAdapter<Integer> wrapperAdapter = (ArrayAdapter<Integer>) getWrappedAdapter();
                appendRecord();

                int l = wrapperAdapter.getCount();
                for (int i = 0; i < lastCount; i++)
                    wrapperAdapter.add(l + i);
            }
        }
    }

    // ----------------------------------------------------
// AsyncTask
    // ----------------------------------------------------
    protected class InitTask extends AsyncTask<Context, Integer, String> {

        @Override
        protected String doInBackground(Context... params) {
            // ----------- init gui ------------
            inflater = (LayoutInflater) activity.getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE);

            // Fetches the first page, because recordStart is still 0 at this point.
            if (!downloadXML(recordStart, recordCount))
                return ("XMLERROR");

            return ("COMPLETE");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result == "XMLERROR")
                Dialog.connectionFailed(activity);

            findViewById(R.id.layoutLoading).setVisibility(View.GONE);

            // Both an empty result and a failed download leave lastCount at 0 and show the
            // no-record layout.
            if (lastCount == 0) {
                findViewById(R.id.layoutNoRecord).setVisibility(View.VISIBLE);
            } else {
                lv.setVisibility(View.VISIBLE);

                ArrayList<Integer> listData = new ArrayList<>();
                if (lastCount > 0) {
                    // Moves the first page into the m* lists and sets recordStart to lastCount.
                    // listData then holds 0..lastCount-1.
                    appendRecord();
                    for (int i = 0; i < lastCount; i++)
                        listData.add(i);
                }
                lv.setAdapter(new ListAdapter(listData));

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Taps on positions past the loaded records, such as the pending row, are
                        // ignored.
                        if (position < mPid.size()) {
                            Intent intent = new Intent(ArticleMore.this, ArticleWebViewer.class);
                            Bundle b = new Bundle();
                            b.putString("title", searchInfoHeader);
                            b.putString("link", mLink.get(position));
                            b.putString("author_code", mAuthor_code.get(position));
                            b.putString("type", searchInfoType);
                            // The "moreview" viewtype makes ArticleWebViewer show its second title
                            // bar, and pagewidth 450 feeds its initial-scale calculation.
                            b.putString("viewtype", "moreview");
                            b.putInt("pagewidth", 450);
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    // ----------------------------------------------------
// View Holder
    // ----------------------------------------------------
    public static class ViewHolder {
        /**
         * Holds a row's two text views so that recycled rows can be refilled without lookups.
         */
        public TextView textWritedate, textTitle;
    }
}
