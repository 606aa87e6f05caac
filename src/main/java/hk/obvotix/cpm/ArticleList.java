/*
 * Loads article listings page by page from an XML feed and shows them in an endlessly scrolling
 * ListView, opening ArticleWebViewer when an article or one of its up to three messages is tapped.
 * InitTask fetches the first page in the background through downloadXML, which parses one page
 * into the d* arrays and sets lastCount. appendRecord then copies that page into the parallel m*
 * lists and advances recordStart. ListAdapter repeats the same download-then-append pair for later
 * pages in cacheInBackground and appendCachedData. Its getView draws each row by looking up its
 * position in the m* lists, so the lists and the wrapped adapter's integer keys must stay the same
 * length.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Activity holding all list state; the background download and the UI-thread append steps share it
 * through lastCount, recordStart and the d* and m* fields.
 */
public class ArticleList extends AppCompatActivity {

    /**
     * Accumulated rows, one entry per loaded article in load order. All 23 lists are appended
     * together in appendRecord, so a position selects the same article in every list, and a field
     * the feed left out is stored as "" rather than null.
     */
    ArrayList<String> mPid = new ArrayList<String>();
    ArrayList<String> mThumbnail = new ArrayList<String>();
    ArrayList<String> mHeader = new ArrayList<String>();
    ArrayList<String> mTitle = new ArrayList<String>();
    ArrayList<String> mContent = new ArrayList<String>();
    ArrayList<String> mLink = new ArrayList<String>();
    ArrayList<String> mAuthor_code = new ArrayList<String>();
    ArrayList<String> mMsgno1 = new ArrayList<String>();
    ArrayList<String> mMsgdate1 = new ArrayList<String>();
    ArrayList<String> mMsgname1 = new ArrayList<String>();
    ArrayList<String> mMsgcontent1 = new ArrayList<String>();
    ArrayList<String> mMsglink1 = new ArrayList<String>();
    ArrayList<String> mMsgno2 = new ArrayList<String>();
    ArrayList<String> mMsgdate2 = new ArrayList<String>();
    ArrayList<String> mMsgname2 = new ArrayList<String>();
    ArrayList<String> mMsgcontent2 = new ArrayList<String>();
    ArrayList<String> mMsglink2 = new ArrayList<String>();
    ArrayList<String> mMsgno3 = new ArrayList<String>();
    ArrayList<String> mMsgdate3 = new ArrayList<String>();
    ArrayList<String> mMsgname3 = new ArrayList<String>();
    ArrayList<String> mMsgcontent3 = new ArrayList<String>();
    ArrayList<String> mMsglink3 = new ArrayList<String>();
    ArrayList<String> mMsgcount = new ArrayList<String>();
    /**
     * One page as parsed by downloadXML, each array sized to lastCount. Slot j holds result j's
     * field, or null if that result had no such element. appendRecord sets them back to null once
     * copied.
     */
    private String[] dPid;
    private String[] dThumbnail;
    private String[] dHeader;
    private String[] dTitle;
    private String[] dContent;
    private String[] dLink;
    private String[] dAuthor_code;
    private String[] dMsgno1;
    private String[] dMsgdate1;
    private String[] dMsgname1;
    private String[] dMsgcontent1;
    private String[] dMsglink1;
    private String[] dMsgno2;
    private String[] dMsgdate2;
    private String[] dMsgname2;
    private String[] dMsgcontent2;
    private String[] dMsglink2;
    private String[] dMsgno3;
    private String[] dMsgdate3;
    private String[] dMsgname3;
    private String[] dMsgcontent3;
    private String[] dMsglink3;
    private String[] dMsgcount;

    ListView lv;
    private Activity activity;
    private String searchInfoType;
    public final ImageDownloader imageDownloader = new ImageDownloader();
    /**
     * Extra query parameters added to every page request; built once by createQueryString before
     * the first download.
     */
    private String queryString;

    private LayoutInflater inflater = null;

    /**
     * Offset of the next page to request. appendRecord adds each page's size, so after two full
     * pages of 10 it is 20.
     */
    int recordStart = 0;
    /**
     * Page size asked of the feed. A page of exactly this size is taken as a sign that more may
     * follow, which decides whether getPendingView shows its loading indicator.
     */
    final int recordCount = 10;
    /**
     * Number of results in the most recent page, written by downloadXML and read by appendRecord,
     * the adapter and InitTask.
     */
    int lastCount = 0;

    private InitTask initTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.articlelist);
        lv = findViewById(android.R.id.list);

        imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
        // searchInfoType stays null when the activity is started without extras; createQueryString
        // and the click handlers read it later.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            searchInfoType = extras.getString("type");
        }

        activity = this;

        // The first page is fetched off the main thread; the list gets its adapter only in
        // InitTask.onPostExecute.
        initTask = new InitTask();
        initTask.execute(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Opens the first message of a row in the web viewer. getView tags each message's date, name
     * and content views with the row position, so a view with no tag is ignored.
     */
    public void btnArticleMsg1OnClick( View v ) {
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }

        // pos indexes the m* lists; the viewer opens only when the message link is non-empty, and
        // an absent msglink1 was stored as "", so such a tap does nothing.
        int pos = (Integer) tag;
        if (mMsglink1.get(pos).length() > 0) {
            Intent intent = new Intent(ArticleList.this, ArticleWebViewer.class);
            Bundle bundle = new Bundle();

            bundle.putString("title", mHeader.get(pos));
            bundle.putString("link", mMsglink1.get(pos));
            bundle.putString("anchor", mMsgno1.get(pos));
            bundle.putString("author_code", mAuthor_code.get(pos));
            bundle.putString("type", searchInfoType);
            bundle.putInt("pagewidth", 450);

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Same as the first-message handler but for message 2, and it also chooses an ad banner id
     * from the listing type.
     */
    public void btnArticleMsg2OnClick( View v ) {
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }

        int pos = (Integer) tag;
        if (mMsglink2.get(pos).length() > 0) {
            Intent intent = new Intent(ArticleList.this, ArticleWebViewer.class);
            Bundle bundle = new Bundle();

            bundle.putString("title", mHeader.get(pos));
            bundle.putString("link", mMsglink2.get(pos));
            bundle.putString("anchor", mMsgno2.get(pos));
            bundle.putString("author_code", mAuthor_code.get(pos));
            bundle.putString("type", searchInfoType);
            bundle.putInt("pagewidth", 450);
            // The type comparison ignores case, so "a" selects the same banner id as "A"; any
            // other value selects the news one.
            if (searchInfoType.equalsIgnoreCase("A")) {
                bundle.putString("adBannerID", "articlecontent_320x50");
            } else {
                bundle.putString("adBannerID", "newscontent_320x50");
            }

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Same as the second-message handler, reading the message 3 link and anchor.
     */
    public void btnArticleMsg3OnClick( View v ) {
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }

        int pos = (Integer) tag;
        if (mMsglink3.get(pos).length() > 0) {
            Intent intent = new Intent(ArticleList.this, ArticleWebViewer.class);
            Bundle bundle = new Bundle();

            bundle.putString("title", mHeader.get(pos));
            bundle.putString("link", mMsglink3.get(pos));
            bundle.putString("anchor", mMsgno3.get(pos));
            bundle.putString("author_code", mAuthor_code.get(pos));
            bundle.putString("type", searchInfoType);
            bundle.putInt("pagewidth", 450);
            if (searchInfoType.equalsIgnoreCase("A")) {
                bundle.putString("adBannerID", "articlecontent_320x50");
            } else {
                bundle.putString("adBannerID", "newscontent_320x50");
            }

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * For a type of "A" this yields "&type=A", which downloadXML appends to the request URL after
     * the device info.
     */
    public void createQueryString() {
        queryString = "&type=" + searchInfoType;
    }

    @Override
    public void onDestroy() {
        //Remove adapter reference from list
        lv.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Fetches and parses one page of results starting at recordStart with at most recordCount
     * items. It returns true when parsing completes, even with zero results, and false on any
     * exception from the network or the parser. Only the d* arrays and lastCount change; the m*
     * lists are untouched until appendRecord runs. InitTask calls it from doInBackground, so it
     * does network I/O off the main thread.
     */
    public boolean downloadXML( int recordStart, int recordCount) {
        boolean isSuccess = false;

        // This is reset before the request and again on any failure, so a failed page leaves
        // lastCount at 0. Callers read 0 as "no more records".
        lastCount = 0;
        try {
            // The request carries the platform, device info, queryString, and the paging window;
            // for recordStart 10 and recordCount 10 it ends in "&start=10&count=10".
            URL url = new URL("https://app.listings.example/cpm/rss/article_intro.php?os=android&"
                    + Utils.getDeviceInfoUrl(activity) + queryString + "&start=" + recordStart + "&count=" + recordCount);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not expand entity references from the downloaded document
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc;
            // try-with-resources closes the stream even when parse throws.
            try (InputStream in = url.openStream()) {
                doc = db.parse(new InputSource(in));
            }
            // Merging adjacent text nodes lets each field's first child hold its whole text, which
            // the loop below reads as a single node.
            doc.getDocumentElement().normalize();

            // Matches result elements at any depth, in document order, and the match is
            // case-sensitive.
            NodeList resultList = doc.getElementsByTagName("result");
            lastCount = resultList.getLength();

            // Fresh arrays each call keep the previous page's values from leaking into this one;
            // their slots start null, which appendRecord turns into "".
            dAuthor_code = new String[lastCount];
            dThumbnail = new String[lastCount];
            dHeader = new String[lastCount];
            dPid = new String[lastCount];
            dTitle = new String[lastCount];
            dContent = new String[lastCount];
            dLink = new String[lastCount];
            dMsgno1 = new String[lastCount];
            dMsgdate1 = new String[lastCount];
            dMsgname1 = new String[lastCount];
            dMsgcontent1 = new String[lastCount];
            dMsglink1 = new String[lastCount];
            dMsgno2 = new String[lastCount];
            dMsgdate2 = new String[lastCount];
            dMsgname2 = new String[lastCount];
            dMsgcontent2 = new String[lastCount];
            dMsglink2 = new String[lastCount];
            dMsgno3 = new String[lastCount];
            dMsgdate3 = new String[lastCount];
            dMsgname3 = new String[lastCount];
            dMsgcontent3 = new String[lastCount];
            dMsglink3 = new String[lastCount];
            dMsgcount = new String[lastCount];

            // For each result j, only its direct children are examined. Tag names match
            // case-insensitively, unknown tags are ignored, and a tag that appears twice keeps the
            // later value.
            for (int j = 0; j<resultList.getLength(); j++) {
                NodeList childList = resultList.item(j).getChildNodes();
                for (int i = 0; i < childList.getLength(); i++) {
                    Node node = childList.item(i);
                    String nodeName = node.getNodeName();
                    // An element with no text child has no first child; it is skipped like an
                    // absent field.
                    if (node.getFirstChild() == null) continue;

                    if (nodeName.equalsIgnoreCase("pid")) {
                        // Only the first child's value is taken, with surrounding whitespace
                        // trimmed.
                        dPid[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("thumbnail")) {
                        dThumbnail[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("header")) {
                        dHeader[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("title")) {
                        dTitle[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("content")) {
                        dContent[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("link")) {
                        dLink[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("author_code")) {
                        dAuthor_code[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("msgno1")) {
                        dMsgno1[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("msgname1")) {
                        dMsgname1[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("msgcontent1")) {
                        dMsgcontent1[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("msgdate1")) {
                        dMsgdate1[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("msglink1")) {
                        dMsglink1[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("msgno2")) {
                        dMsgno2[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("msgname2")) {
                        dMsgname2[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("msgcontent2")) {
                        dMsgcontent2[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("msgdate2")) {
                        dMsgdate2[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("msglink2")) {
                        dMsglink2[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("msgno3")) {
                        dMsgno3[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("msgname3")) {
                        dMsgname3[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("msgcontent3")) {
                        dMsgcontent3[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("msgdate3")) {
                        dMsgdate3[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("msglink3")) {
                        dMsglink3[j] = node.getFirstChild().getNodeValue().trim();
                    } else if (nodeName.equalsIgnoreCase("msgcount")) {
                        dMsgcount[j] = node.getFirstChild().getNodeValue().trim();
                    }

                }//inner for

            }//outer for

            // Reached only after every result was parsed; an exception part way leaves isSuccess
            // false.
            isSuccess = true;
        }
        catch( Exception e ) {
            // The failure path also sets lastCount to 0, so a partly filled set of arrays is never
            // copied by appendRecord.
            System.out.println( "XML Pasing Excpetion = " + e );
            lastCount = 0;
        }

        return isSuccess;
    }

    /**
     * Copies the lastCount entries of the current page onto the ends of the m* lists, putting ""
     * in place of null so that getView and the click handlers can call length() and setText
     * without null checks. It must run once after each successful downloadXML: the arrays are set
     * to null at the end, so a second call while lastCount is above 0 would read a null array.
     */
    public void appendRecord() {
        for (int i = 0; i < lastCount; i++) {
            if (dPid[i] != null) {
                mPid.add(dPid[i]);
            } else {
                mPid.add("");
            }

            if (dThumbnail[i] != null) {
                mThumbnail.add(dThumbnail[i]);
            } else {
                mThumbnail.add("");
            }

            if (dHeader[i] != null) {
                mHeader.add(dHeader[i]);
            } else {
                mHeader.add("");
            }

            if (dTitle[i] != null) {
                mTitle.add(dTitle[i]);
            } else {
                mTitle.add("");
            }

            if (dLink[i] != null) {
                mLink.add(dLink[i]);
            } else {
                mLink.add("");
            }

            if (dContent[i] != null) {
                mContent.add(dContent[i]);
            } else {
                mContent.add("");
            }

            if (dAuthor_code[i] != null) {
                mAuthor_code.add(dAuthor_code[i]);
            } else {
                mAuthor_code.add("");
            }

            if (dMsgno1[i] != null) {
                mMsgno1.add(dMsgno1[i]);
            } else {
                mMsgno1.add("");
            }

            if (dMsgdate1[i] != null) {
                mMsgdate1.add(dMsgdate1[i]);
            } else {
                mMsgdate1.add("");
            }

            if (dMsgname1[i] != null) {
                mMsgname1.add(dMsgname1[i]);
            } else {
                mMsgname1.add("");
            }

            if (dMsgcontent1[i] != null) {
                mMsgcontent1.add(dMsgcontent1[i]);
            } else {
                mMsgcontent1.add("");
            }

            if (dMsglink1[i] != null) {
                mMsglink1.add(dMsglink1[i]);
            } else {
                mMsglink1.add("");
            }

            if (dMsgno2[i] != null) {
                mMsgno2.add(dMsgno2[i]);
            } else {
                mMsgno2.add("");
            }

            if (dMsgdate2[i] != null) {
                mMsgdate2.add(dMsgdate2[i]);
            } else {
                mMsgdate2.add("");
            }

            if (dMsgname2[i] != null) {
                mMsgname2.add(dMsgname2[i]);
            } else {
                mMsgname2.add("");
            }

            if (dMsgcontent2[i] != null) {
                mMsgcontent2.add(dMsgcontent2[i]);
            } else {
                mMsgcontent2.add("");
            }

            if (dMsglink2[i] != null) {
                mMsglink2.add(dMsglink2[i]);
            } else {
                mMsglink2.add("");
            }

            if (dMsgno3[i] != null) {
                mMsgno3.add(dMsgno3[i]);
            } else {
                mMsgno3.add("");
            }

            if (dMsgdate3[i] != null) {
                mMsgdate3.add(dMsgdate3[i]);
            } else {
                mMsgdate3.add("");
            }

            if (dMsgname3[i] != null) {
                mMsgname3.add(dMsgname3[i]);
            } else {
                mMsgname3.add("");
            }

            if (dMsgcontent3[i] != null) {
                mMsgcontent3.add(dMsgcontent3[i]);
            } else {
                mMsgcontent3.add("");
            }

            if (dMsglink3[i] != null) {
                mMsglink3.add(dMsglink3[i]);
            } else {
                mMsglink3.add("");
            }

            if (dMsgcount[i] != null) {
                mMsgcount.add(dMsgcount[i]);
            } else {
                mMsgcount.add("");
            }
        }

        // Moves the window forward, so after a first page of 10 the next request asks for
        // start=10; a page of 4 would move it to 14.
        recordStart += lastCount;

        // Drops the page arrays now that their contents live in the m* lists.
        dPid = null;
        dThumbnail = null;
        dHeader = null;
        dTitle = null;
        dLink = null;
        dContent = null;
        dAuthor_code = null;
        dMsgno1 = null;
        dMsgdate1 = null;
        dMsgname1 = null;
        dMsgcontent1 = null;
        dMsglink1 = null;
        dMsgno2 = null;
        dMsgdate2 = null;
        dMsgname2 = null;
        dMsgcontent2 = null;
        dMsglink2 = null;
        dMsgno3 = null;
        dMsgdate3 = null;
        dMsgname3 = null;
        dMsgcontent3 = null;
        dMsglink3 = null;
        dMsgcount = null;
    }

    /**
     * EndlessAdapter over an ArrayAdapter of Integer row keys. The keys only give the row count;
     * each row's content comes from the m* lists at that position.
     */
    class ListAdapter extends EndlessAdapter {

        ListAdapter(ArrayList<Integer> list) {
            // textHeader is given to the ArrayAdapter, but data rows are built by getView below,
            // so the keys' own text is not what appears.
            super(new ArrayAdapter<Integer>(ArticleList.this, R.layout.articlelistitem, R.id.textHeader, list));
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            View loadView = getLayoutInflater().inflate(R.layout.articlelistitem, parent, false);
            loadView.findViewById(R.id.layoutListItem).setVisibility(View.GONE);
            if( lastCount == recordCount ) {
                //Only show loading view if the last return count is equal to the recordCount, indicating that there is more record. 
                loadView.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            }
            return loadView;
        }
         
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions below the wrapped count are data rows; others go to the base class.
            if (position < getWrappedAdapter().getCount()) {
                View row = convertView;
                ViewHolder holder;

                // A new row is inflated and its subviews found once, then cached in a ViewHolder
                // stored as the row's tag so recycled rows skip the lookups.
                if (convertView == null) {
                    // This uses the inflater that InitTask assigns before the first adapter
                    // is created.
                    row = inflater.inflate(R.layout.articlelistitem, null);

                    holder=new ViewHolder();
                    holder.imageThumbnail = row.findViewById(R.id.imageThumbnail);
                    holder.textHeader = row.findViewById(R.id.textHeader);
                    holder.textTitle = row.findViewById(R.id.textTitle);
                    holder.textContent = row.findViewById(R.id.textContent);
                    holder.textMore = row.findViewById(R.id.textMore);
                    holder.viewMsg = row.findViewById(R.id.layoutMsg);
                    holder.viewMsg1 = row.findViewById(R.id.layoutMsg1);
                    holder.textMsgdate1 = row.findViewById(R.id.textMsgdate1);
                    holder.textMsgname1 = row.findViewById(R.id.textMsgname1);
                    holder.textMsgcontent1 = row.findViewById(R.id.textMsgcontent1);
                    holder.viewMsg2 = row.findViewById(R.id.layoutMsg2);
                    holder.textMsgdate2 = row.findViewById(R.id.textMsgdate2);
                    holder.textMsgname2 = row.findViewById(R.id.textMsgname2);
                    holder.textMsgcontent2 = row.findViewById(R.id.textMsgcontent2);
                    holder.viewMsg3 = row.findViewById(R.id.layoutMsg3);
                    holder.textMsgdate3 = row.findViewById(R.id.textMsgdate3);
                    holder.textMsgname3 = row.findViewById(R.id.textMsgname3);
                    holder.textMsgcontent3 = row.findViewById(R.id.textMsgcontent3);

                    row.setTag(holder);
                }
                else {
                    holder=(ViewHolder)row.getTag();
                }

                // Every field and visibility is set on each call because a recycled row still
                // shows the values of the article it last displayed.
                holder.textHeader.setText(mHeader.get(position));
                holder.textTitle.setText(mTitle.get(position));
                holder.textContent.setText(mContent.get(position));
                // The position tag lets a click handler on this view find the article.
                holder.textMore.setTag(position);

                // An empty thumbnail, including one missing from the feed, hides the image;
                // otherwise imageDownloader is given the URL and the target view.
                if (mThumbnail.get(position).length() == 0) {
                    holder.imageThumbnail.setVisibility(View.GONE);
                } else {
                    holder.imageThumbnail.setVisibility(View.VISIBLE);
                    imageDownloader.download(mThumbnail.get(position), holder.imageThumbnail);
                }

                // A missing count ("") means no messages; a non-numeric count makes parseInt
                // throw.
                int messageCount = 0;
                if (mMsgcount.get(position).length() > 0) {
                    messageCount = Integer.parseInt(mMsgcount.get(position));
                }

                if (messageCount == 0) {
                    holder.viewMsg.setVisibility(View.GONE);
                }
                else {
                    // All three messages are filled regardless of the count; the visibility checks
                    // below decide which appear.
                    holder.textMsgdate1.setText(mMsgdate1.get(position));
                    holder.textMsgname1.setText(mMsgname1.get(position));
                    holder.textMsgcontent1.setText(mMsgcontent1.get(position));
                    holder.textMsgdate2.setText(mMsgdate2.get(position));
                    holder.textMsgname2.setText(mMsgname2.get(position));
                    holder.textMsgcontent2.setText(mMsgcontent2.get(position));
                    holder.textMsgdate3.setText(mMsgdate3.get(position));
                    holder.textMsgname3.setText(mMsgname3.get(position));
                    holder.textMsgcontent3.setText(mMsgcontent3.get(position));

                    // These tags are the positions the btnArticleMsg handlers read.
                    holder.textMsgdate1.setTag(position);
                    holder.textMsgname1.setTag(position);
                    holder.textMsgcontent1.setTag(position);
                    holder.textMsgdate2.setTag(position);
                    holder.textMsgname2.setTag(position);
                    holder.textMsgcontent2.setTag(position);
                    holder.textMsgdate3.setTag(position);
                    holder.textMsgname3.setTag(position);
                    holder.textMsgcontent3.setTag(position);

                    // Each block shows message n only when the count is at least n, so a count of
                    // 2 shows messages 1 and 2 and hides 3, and any count above 3 shows all three.
                    if (messageCount >= 1) {
                        holder.viewMsg1.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.viewMsg1.setVisibility(View.GONE);
                    }

                    if (messageCount >= 2) {
                        holder.viewMsg2.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.viewMsg2.setVisibility(View.GONE);
                    }

                    if (messageCount >= 3) {
                        holder.viewMsg3.setVisibility(View.VISIBLE);
                    } else {
                        holder.viewMsg3.setVisibility(View.GONE);
                    }

                    holder.viewMsg.setVisibility(View.VISIBLE);
                }

                return(row);
            }

            return(super.getView(position, convertView, parent));
        }

        @Override
        protected boolean cacheInBackground() {
            downloadXML(recordStart, recordCount);
            return (lastCount > 0);
        }
         
        @Override
        protected void appendCachedData() {
            if( lastCount > 0 ) {
                // The wrapped adapter is the ArrayAdapter<Integer> built in the constructor.
                ArrayAdapter<Integer> a = (ArrayAdapter<Integer>)getWrappedAdapter();

                appendRecord();

                int count = a.getCount();
                for( int i=0; i < lastCount; i++ ) {
                    a.add( count + i );
                }
            }
        }
    }

    /**
     * Cached subviews of one list row, stored as that row's tag by getView.
     */
    public static class ViewHolder{
        public ImageView imageThumbnail;
        public TextView textHeader;
        public TextView textTitle;
        public TextView textContent;
        public TextView textMore;
        public View viewMsg;
        public View viewMsg1;
        public TextView textMsgdate1;
        public TextView textMsgname1;
        public TextView textMsgcontent1;
        public View viewMsg2;
        public TextView textMsgdate2;
        public TextView textMsgname2;
        public TextView textMsgcontent2;
        public View viewMsg3;
        public TextView textMsgdate3;
        public TextView textMsgname3;
        public TextView textMsgcontent3;
    }

    /**
     * Loads the first page off the main thread, then in onPostExecute shows either the no-record
     * view or the list with its adapter and item click listener.
     */
    protected class InitTask extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... params) {
            // The inflater is set here, before any row can be built. getView depends
            // on it being non-null.
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // queryString must be built before the first download, because downloadXML adds it to
            // the URL.
            createQueryString();
            // recordStart is still 0 here, so this is always the first page.
            if (!downloadXML(recordStart, recordCount)) {
                return "XMLERROR";
            }

            return "COMPLETE";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }// onPreExecute method

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }// onProgressUpdate method

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }// onCancelled method

        @Override
        protected void onPostExecute(final String status) {
            super.onPostExecute(status);

            // A failed download shows the connection-failure dialog. lastCount is 0 after a
            // failure, so the no-record view below is shown as well.
            if (status == "XMLERROR") {
                Dialog.connectionFailed(activity);
            }

            // Hides the activity's initial loading indicator in both outcomes.
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);

            // With no records no adapter is set, so the list stays as laid out and no further
            // pages are requested.
            if( lastCount == 0 ) {
                findViewById(R.id.layoutNoRecord).setVisibility(View.VISIBLE);
            }
            else {
                lv.setVisibility(View.VISIBLE);

                // The m* lists start empty, so after appendRecord the first page sits at positions
                // 0 to lastCount-1, the same keys added here.
                ArrayList<Integer> list = new ArrayList<Integer>();

                if( lastCount > 0 ) {
                    appendRecord();

                    for( int i=0; i<lastCount; i++ ) {
                        list.add(i);
                    }
                }

                lv.setAdapter( new ListAdapter( list ) );
                // Tapping an article opens its own link, unlike the message handlers, which also
                // pass an anchor.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions at or past the loaded article count belong to the pending row
                        // and are ignored.
                        if (position < mPid.size()) {
                            Intent intent = new Intent(ArticleList.this, ArticleWebViewer.class);
                            Bundle bundle = new Bundle();

                            bundle.putString("title", mHeader.get(position));
                            bundle.putString("link", mLink.get(position));
                            bundle.putString("author_code", mAuthor_code.get(position));
                            bundle.putString("type", searchInfoType);
                            bundle.putInt("pagewidth", 450);
                            if (searchInfoType.equalsIgnoreCase("A")) {
                                bundle.putString("adBannerID", "articlecontent_320x50");
                            } else {
                                bundle.putString("adBannerID", "newscontent_320x50");
                            }

                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
            }
        }// onPostExecute method
    }
}
