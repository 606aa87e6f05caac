/*
 * Shows a home screen fragment with a looping two-image banner pager, shortcut buttons and two
 * article boxes filled from an XML feed. onViewCreated wires the click listeners, starts an
 * InitTask that downloads and parses the feed into the d* string fields on a background thread,
 * and starts a Timer that advances the pager; onPostExecute then copies those fields into text
 * views, thumbnails and message rows. The first feed item fills the plain fields and the main box,
 * and later items fill the _sec fields and the second box. Box and message-row clicks open
 * ArticleWebViewer with the stored link once it is non-empty. Banner taps go to the host activity
 * through SendMessage, which onAttach requires the host to implement.
 */
package hk.obvotix.cpm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implements OnClickListener itself, so one onClick switches on the view id for all eleven
 * clickable views registered in onViewCreated.
 */
public class MainPage extends Fragment implements View.OnClickListener {
    /**
     * Every findViewById in this class goes through this view, including those in onPostExecute;
     * it is null from onDestroyView until the next onCreateView.
     */
    View rootView;
    /**
     * First-item fields all start as empty strings, so the click handlers' length checks and
     * setDetailTextViewMultiLine treat a field the feed never filled as absent. InitTask writes
     * them off the UI thread and onPostExecute reads them afterwards.
     */
    private String dAuthor_code = "";
    private String dPid = "";
    private String dHeader = "";
    private String dTitle = "";
    private String dContent = "";
    private String dThumbnail = "";
    private String dLink = "";
    /**
     * Three numbered message slots of the first item: the number is sent as the anchor extra, the
     * link gates the click, and date, name and content fill the row texts.
     */
    private String dMsgno1="";
    private String dMsgdate1="";
    private String dMsgname1="";
    private String dMsgcontent1="";
    private String dMsglink1="";
    private String dMsgno2="";
    private String dMsgdate2="";
    private String dMsgname2="";
    private String dMsgcontent2="";
    private String dMsglink2="";
    private String dMsgno3="";
    private String dMsgdate3="";
    private String dMsgname3="";
    private String dMsgcontent3="";
    private String dMsglink3="";
    /**
     * Count string that onPostExecute parses to decide how many of the three message rows to show;
     * empty counts as zero.
     */
    private String dMsgcount = "";
    private String dUpdate = "";
    /**
     * The same set of fields for the second box; every feed item after the first writes here.
     */
    private String dAuthor_code_sec = "";
    private String dPid_sec = "";
    private String dHeader_sec = "";
    private String dTitle_sec = "";
    private String dContent_sec = "";
    private String dThumbnail_sec = "";
    private String dLink_sec = "";
    private String dMsgno1_sec="";
    private String dMsgdate1_sec="";
    private String dMsgname1_sec="";
    private String dMsgcontent1_sec="";
    private String dMsglink1_sec="";
    private String dMsgno2_sec="";
    private String dMsgdate2_sec="";
    private String dMsgname2_sec="";
    private String dMsgcontent2_sec="";
    private String dMsglink2_sec="";
    private String dMsgno3_sec="";
    private String dMsgdate3_sec="";
    private String dMsgname3_sec="";
    private String dMsgcontent3_sec="";
    private String dMsglink3_sec="";
    private String dMsgcount_sec = "";
    private String dUpdate_sec="";

    private String[] dArticle_Author_code_sec;
    private String[] dArticle_Caption_sec;
    private String[] dArticle_Header_sec;
    private String[] dArticle_Link_sec;
    int articleLastCount = 0;

    /**
     * Created with the fragment, so with setRetainInstance it serves every view this instance
     * inflates; onPostExecute uses it to load both thumbnails.
     */
    public final ImageDownloader imageDownloader = new ImageDownloader();
    /**
     * The host is taken again in each onViewCreated; it is the Intent context and MyTimerTask's
     * route to the UI thread.
     */
    Activity activity;

    /**
     * Looked up again in each onViewCreated, because each new rootView has new child views.
     */
    View btnMort, btnSmortgage, btnEnquiry;
    View buttonMainBox, layoutMsg1, layoutMsg2, layoutMsg3;
    View buttonMainBox_sec, layoutMsg1_sec, layoutMsg2_sec, layoutMsg3_sec;

    /**
     * Read by both the scroll listener and MyTimerTask, so it must be assigned before the timer's
     * first tick.
     */
    ViewPager viewPager;
    LinearLayout sliderDotspanel;
    int currentState, previousState;
    /**
     * Host activity cast in onAttach and cleared in onDetach; banner taps are reported through it.
     */
    SendMessage sendMessage;
    InitTask initTask;
    /**
     * A new Timer is made for each view, because onDestroyView cancels it and a cancelled Timer
     * cannot schedule again.
     */
    Timer timer;
    /**
     * Callback the host activity must implement; the fragment sends it "banner1" or "banner2" when
     * a banner page is tapped.
     */
    interface SendMessage {
        void sendData(String message);
    }

    /**
     * Serves the four banner pages from the images array. Each page view is its own key object, so
     * isViewFromObject compares by identity and destroyItem removes that same view.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private Context context;
        LayoutInflater layoutInflater;

        // the two banners are repeated so the pager can wrap around
        private Integer[] images = {
                R.drawable.banner1,
                R.drawable.banner2,
                R.drawable.banner1,
                R.drawable.banner2
        };

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {
            // Four pages: indices 0 and 2 show banner1, and 1 and 3 show banner2.
            return images.length;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent and then added to the container below, so the pager, not a
            // parent layout, owns the page.
            View view = layoutInflater.inflate(R.layout.banner, null);

            ImageView imageView = view.findViewById(R.id.imageView);
            imageView.setImageResource(images[position] );


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Odd positions hold banner2 and even ones banner1, as in the images array:
                    // position 3 gives 3 % 2 = 1 and sends "banner2", while position 2 sends
                    // "banner1". sendMessage is read at tap time, so the message goes to the host
                    // attached at that moment.
                    if (position % 2 > 0) sendMessage.sendData("banner2");
                    else sendMessage.sendData("banner1");
                }
            });

            // Inserted at index 0 of the container; the same view is returned as the page key.
            container.addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its fields and imageDownloader, across configuration changes.
        // The view is still destroyed, so onViewCreated runs again and fetches the feed again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onDestroyView drops the view, so each host activity gets one inflated with its own
        // context; onViewCreated fills it again from the feed.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.main_page, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set on every view creation, before onPostExecute can call download.
        imageDownloader.setMode(ImageDownloader.Mode.CORRECT);

        // Refreshed for each view, so after a configuration change the intents and the timer use
        // the new host.
        activity = getActivity();

        btnMort = rootView.findViewById(R.id.btnMort);
        btnSmortgage = rootView.findViewById(R.id.btnSmortgage);
        btnEnquiry = rootView.findViewById(R.id.btnEnquiry);

        buttonMainBox = rootView.findViewById(R.id.buttonMainBox);
        layoutMsg1 = rootView.findViewById(R.id.layoutMsg1);
        layoutMsg2 = rootView.findViewById(R.id.layoutMsg2);
        layoutMsg3 = rootView.findViewById(R.id.layoutMsg3);

        buttonMainBox_sec = rootView.findViewById(R.id.buttonMainBox_sec);
        layoutMsg1_sec = rootView.findViewById(R.id.layoutMsg1_sec);
        layoutMsg2_sec = rootView.findViewById(R.id.layoutMsg2_sec);
        layoutMsg3_sec = rootView.findViewById(R.id.layoutMsg3_sec);

        btnMort.setOnClickListener(this);
        btnEnquiry.setOnClickListener(this);
        btnSmortgage.setOnClickListener(this);

        buttonMainBox.setOnClickListener(this);
        layoutMsg1.setOnClickListener(this);
        layoutMsg2.setOnClickListener(this);
        layoutMsg3.setOnClickListener(this);

        buttonMainBox_sec.setOnClickListener(this);
        layoutMsg1_sec.setOnClickListener(this);
        layoutMsg2_sec.setOnClickListener(this);
        layoutMsg3_sec.setOnClickListener(this);

        // A new task for each view: an AsyncTask instance can execute only once, and onDestroyView
        // cancelled the previous one.
        initTask = new InitTask();
        initTask.execute(activity);


        viewPager =  rootView.findViewById(R.id.viewPager);
        // The adapter inflates pages with the host context. The pager starts on page 0, which the
        // first timer tick moves to 1.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(activity);
        viewPager.setAdapter(viewPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}

            // The jump waits for the idle state, so it happens after the scroll animation ends. It
            // uses no smooth scroll (false), and both pages show the same image, so the swap does
            // not show.
            @Override
            public void onPageScrollStateChanged(int state) {
                int position = viewPager.getCurrentItem();
                // jump between the duplicated end pages so scrolling loops
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // With four pages lastReal is 3. Landing on 3 (banner2) jumps to 1 (banner2),
                    // and landing on 0 (banner1) jumps to lastReal-1 = 2 (banner1), so swiping in
                    // either direction keeps going between indices 1 and 2.
                    int lastReal = viewPager.getAdapter().getCount() - 1;
                    if (position == lastReal) {
                        viewPager.setCurrentItem (1, false);
                    } else if (position == 0) {
                        viewPager.setCurrentItem (lastReal-1, false);
                    }
                }

            }
        });

        // The first tick is after 5000 ms and then every 100000 ms. The Timer runs on its own
        // thread, which is why MyTimerTask posts its work back to the UI thread. onDestroyView
        // cancels it.
        timer = new Timer();
        timer.scheduleAtFixedRate(new MyTimerTask(), 5000, 100000);


    }

    /**
     * Auto-advances the banner by one page; the loop jump above wraps it from the last page. View
     * calls must happen on the UI thread, hence runOnUiThread.
     */
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // activity is the host captured in onViewCreated. The timer is cancelled in
            // onDestroyView, so ticks stop with the view.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Page 0 goes to 1, and any other page steps forward by one. Trace: 1 goes to
                    // 2 (banner1), then 2 goes to 3 (banner2); when that scroll settles the idle
                    // jump moves 3 back to 1, so the ticks alternate the two images.
                    if(viewPager.getCurrentItem() == 0){
                        viewPager.setCurrentItem(1);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once with a RuntimeException if the host does not implement SendMessage, so
        // banner taps can call sendMessage without a type check.
        if (context instanceof SendMessage) {
            sendMessage = (SendMessage) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SendMessage");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Only defers to the superclass; all setup is done in onViewCreated.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id not listed here does nothing.
        switch(v.getId()){
            case R.id.btnMort:
                mortOnClick();
                break;
            case R.id.btnEnquiry:
                enqOnClick();
                break;
            case R.id.btnSmortgage:
                smortgageOnClick();
                break;
            case R.id.buttonMainBox:
                mainBoxOnClick();
                break;
            case R.id.layoutMsg1:
                btnArticleMsg1OnClick();
                break;
            case R.id.layoutMsg2:
                btnArticleMsg2OnClick();
                break;
            case R.id.layoutMsg3:
                btnArticleMsg3OnClick();
                break;
            case R.id.buttonMainBox_sec:
                mainBoxOnClick2();
                break;
            case R.id.layoutMsg1_sec:
                btnArticleMsg1OnClick_sec();
                break;
            case R.id.layoutMsg2_sec:
                btnArticleMsg2OnClick_sec();
                break;
            case R.id.layoutMsg3_sec:
                btnArticleMsg3OnClick_sec();
                break;
        }
    }


    /**
     * Does nothing until the feed has filled dLink, so taps before onPostExecute, or after a
     * failed fetch, are ignored. Otherwise it packs the first item's header as title, its link and
     * author code, type "A", page width 450 and an ad banner id into the extras.
     */
    public void mainBoxOnClick(){
        if (dLink.length() > 0) {
            Intent intent = new Intent(activity, ArticleWebViewer.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", dHeader);
            bundle.putString("link", dLink);
            bundle.putString("author_code", dAuthor_code);
            bundle.putString("type", "A");
            bundle.putInt("pagewidth", 450);
            bundle.putString("adBannerID", "articlecontent_320x50");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Same as mainBoxOnClick, but with the second box's fields.
     */
    public void mainBoxOnClick2(){
        if (dLink_sec.length() > 0) {
            Intent intent = new Intent(activity, ArticleWebViewer.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", dHeader_sec);
            bundle.putString("link", dLink_sec);
            bundle.putString("author_code", dAuthor_code_sec);
            bundle.putString("type", "A");
            bundle.putInt("pagewidth", 450);
            bundle.putString("adBannerID", "articlecontent_320x50");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Opens message 1 of the first item. It is gated on that message's own link, titled with the
     * item header, and carries the message number as the anchor extra; the other message handlers
     * differ only in slot and box.
     */
    public void btnArticleMsg1OnClick(){
        if (dMsglink1.length() > 0) {
            Intent intent = new Intent(activity, ArticleWebViewer.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", dHeader);
            bundle.putString("link", dMsglink1);
            bundle.putString("anchor", dMsgno1);
            bundle.putString("author_code", dAuthor_code);
            bundle.putString("type", "A");
            bundle.putInt("pagewidth", 450);
            bundle.putString("adBannerID", "articlecontent_320x50");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Message slot 2 of the first item, under the same rules as slot 1.
     */
    public void btnArticleMsg2OnClick(){
        if (dMsglink2.length() > 0) {
            Intent intent = new Intent(activity, ArticleWebViewer.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", dHeader);
            bundle.putString("link", dMsglink2);
            bundle.putString("anchor", dMsgno2);
            bundle.putString("author_code", dAuthor_code);
            bundle.putString("type", "A");
            bundle.putInt("pagewidth", 450);
            bundle.putString("adBannerID", "articlecontent_320x50");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Message slot 3 of the first item, under the same rules as slot 1.
     */
    public void btnArticleMsg3OnClick(){
        if (dMsglink3.length() > 0) {
            Intent intent = new Intent(activity, ArticleWebViewer.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", dHeader);
            bundle.putString("link", dMsglink3);
            bundle.putString("anchor", dMsgno3);
            bundle.putString("author_code", dAuthor_code);
            bundle.putString("type", "A");
            bundle.putInt("pagewidth", 450);
            bundle.putString("adBannerID", "articlecontent_320x50");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Message slot 1 of the second box: the _sec header, link, number and author code.
     */
    public void btnArticleMsg1OnClick_sec(){
        if (dMsglink1_sec.length() > 0) {
            Intent intent = new Intent(activity, ArticleWebViewer.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", dHeader_sec);
            bundle.putString("link", dMsglink1_sec);
            bundle.putString("anchor", dMsgno1_sec);
            bundle.putString("author_code", dAuthor_code_sec);
            bundle.putString("type", "A");
            bundle.putInt("pagewidth", 450);
            bundle.putString("adBannerID", "articlecontent_320x50");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Message slot 2 of the second box.
     */
    public void btnArticleMsg2OnClick_sec(){
        if (dMsglink2_sec.length() > 0) {
            Intent intent = new Intent(activity, ArticleWebViewer.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", dHeader_sec);
            bundle.putString("link", dMsglink2_sec);
            bundle.putString("anchor", dMsgno2_sec);
            bundle.putString("author_code", dAuthor_code_sec);
            bundle.putString("type", "A");
            bundle.putInt("pagewidth", 450);
            bundle.putString("adBannerID", "articlecontent_320x50");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Message slot 3 of the second box.
     */
    public void btnArticleMsg3OnClick_sec(){
        if (dMsglink3_sec.length() > 0) {
            Intent intent = new Intent(activity, ArticleWebViewer.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", dHeader_sec);
            bundle.putString("link", dMsglink3_sec);
            bundle.putString("anchor", dMsgno3_sec);
            bundle.putString("author_code", dAuthor_code_sec);
            bundle.putString("type", "A");
            bundle.putInt("pagewidth", 450);
            bundle.putString("adBannerID", "articlecontent_320x50");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    /**
     * Opens MortCalEx with no extras.
     */
    public void mortOnClick(){
        Intent intent = new Intent(activity, MortCalEx.class);
        startActivity(intent);
    }

    /**
     * Not gated on feed data: it always opens the fixed enquiry URL in ArticleWebViewer with width
     * 360, zoom off, no background colour, URL-loading override on and controlBack 1, and it
     * passes no author code or ad banner id.
     */
    public void enqOnClick(){
        Intent intent = new Intent(activity, ArticleWebViewer.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", "按揭查詢/申請");
        bundle.putString("link", "https://lender.example/app_apply.php");
        bundle.putInt("pagewidth", 360);
        bundle.putBoolean("zoomSupport", false);
        bundle.putBoolean("noBackgroundColor", true);
        bundle.putBoolean("overrideUrlLoading", true);
        bundle.putInt("controlBack", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void smortgageOnClick(){
        // An ACTION_VIEW intent hands the URL to whichever app handles https links, not to
        // ArticleWebViewer.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://lender.example/smortgage.php"));
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the banner ticks for this view; onViewCreated makes a new Timer for the next view.
        timer.cancel();
        // The feed task would fill a view that is gone; the next view starts its own.
        initTask.cancel(false);
        // Cleared so that the next onCreateView inflates a new view instead of returning this one.
        rootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDetach(){
        super.onDetach();
        // Drops the host reference once detached.
        sendMessage = null;
    }


    /**
     * Shows the placeholder when the text is empty, so feed fields that were never filled appear
     * as "--". text must not be null; the d* fields start as "" and are assigned only trimmed
     * strings.
     */
    public void setDetailTextViewMultiLine(int textviewId, String text, String placeholdText){
        // The lookup goes through rootView, so this must run while a view exists.
        TextView t=rootView.findViewById(textviewId);
        if (text.length() == 0){
            t.setText(placeholdText);
        } else {
            t.setText(text);
        }
    }

    /**
     * Fetches the feed in doInBackground and applies it in onPostExecute. AsyncTask makes the
     * field writes in the first visible to the second on the UI thread.
     */
    private class InitTask extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... param) {
            try {
                // The path includes the app_agent_dir string resource. getResources goes through
                // the fragment's context, so if the fragment has been detached by this point it
                // throws, and the catch below handles it.
                URL url = new URL("https://listings.example/" + getResources().getString(R.string.app_agent_dir) + "/rss/hotlist_v2.php"+"?os=android");
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc;
                // try-with-resources closes the stream once parsing ends, on success or failure.
                try (InputStream in = url.openStream()) {
                    doc = db.parse(new InputSource(in));
                }

                // normalize merges adjacent text nodes, so for plain text content an element's
                // first child holds all of it and one getFirstChild read is enough.
                doc.getDocumentElement().normalize();
                // Every item element in document order, at any depth.
                NodeList nodeList = doc.getElementsByTagName("item");

                // the first item fills the main box, later items the second box
                int n = nodeList.getLength();
                for (int i = 0; i < n; i++) {
                    Node node = nodeList.item(i);
                    NodeList childList = node.getChildNodes();
                    // Item 0 writes the plain fields. Child elements are matched by name, ignoring
                    // case. Whitespace text nodes between elements have no children, so the check
                    // below skips them, and names that match nothing are ignored. If a name
                    // repeats within one item, its last value is kept.
                    if (i == 0) {
                        for (int j = 0; j < childList.getLength(); j++) {
                            Node cnode = childList.item(j);
                            String cat = cnode.getNodeName();
                            if (cnode.getFirstChild() == null) continue;

                            if (cat.equalsIgnoreCase("author_code")) {
                                // An element with no content has no first child, so it is skipped
                                // above and its field is left as if the element were absent.
                                dAuthor_code = cnode.getFirstChild().getNodeValue().trim();
                            } else if (cat.equalsIgnoreCase("header")) {
                                dHeader = cnode.getFirstChild().getNodeValue().trim();
                            } else if (cat.equalsIgnoreCase("title")) {
                                dTitle = cnode.getFirstChild().getNodeValue().trim();
                            } else if (cat.equalsIgnoreCase("content")) {
                                dContent = cnode.getFirstChild().getNodeValue().trim();
                            } else if (cat.equalsIgnoreCase("pid")) {
                                dPid = cnode.getFirstChild().getNodeValue().trim();
                            } else if (cat.equalsIgnoreCase("link")) {
                                dLink = cnode.getFirstChild().getNodeValue().trim();
                            } else if (cat.equalsIgnoreCase("msgno1")) {
                                dMsgno1 = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgdate1")) {
                                dMsgdate1 = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgname1")) {
                                dMsgname1 = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgcontent1")) {
                                dMsgcontent1 = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msglink1")) {
                                dMsglink1 = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgno2")) {
                                dMsgno2 = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgdate2")) {
                                dMsgdate2 = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgname2")) {
                                dMsgname2 = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgcontent2")) {
                                dMsgcontent2 = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msglink2")) {
                                dMsglink2 = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgno3")) {
                                dMsgno3 = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgdate3")) {
                                dMsgdate3 = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgname3")) {
                                dMsgname3 = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgcontent3")) {
                                dMsgcontent3 = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msglink3")) {
                                dMsglink3 = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgcount")) {
                                dMsgcount = cnode.getFirstChild().getNodeValue().trim();
                            } else if (cat.equalsIgnoreCase("thumbnail")) {
                                dThumbnail = cnode.getFirstChild().getNodeValue().trim();
                            } else if (cat.equalsIgnoreCase("update")) {
                                dUpdate = cnode.getFirstChild().getNodeValue().trim();
                            }
                        }
                    } else {
                        // Every later item writes the _sec fields, and each writes only the
                        // children it has. With three items, the second box gets item 2's values
                        // plus any field that only item 1 supplied; with a single item the _sec
                        // fields stay empty.
                        for (int j = 0; j < childList.getLength(); j++) {
                            Node cnode = childList.item(j);
                            String cat = cnode.getNodeName();
                            if (cnode.getFirstChild() == null) continue;

                            if (cat.equalsIgnoreCase("author_code")) {
                                dAuthor_code_sec = cnode.getFirstChild().getNodeValue().trim();
                            } else if (cat.equalsIgnoreCase("header")) {
                                dHeader_sec = cnode.getFirstChild().getNodeValue().trim();
                            } else if (cat.equalsIgnoreCase("title")) {
                                dTitle_sec = cnode.getFirstChild().getNodeValue().trim();
                            } else if (cat.equalsIgnoreCase("content")) {
                                dContent_sec = cnode.getFirstChild().getNodeValue().trim();
                            } else if (cat.equalsIgnoreCase("pid")) {
                                dPid_sec = cnode.getFirstChild().getNodeValue().trim();
                            } else if (cat.equalsIgnoreCase("link")) {
                                dLink_sec = cnode.getFirstChild().getNodeValue().trim();
                            } else if (cat.equalsIgnoreCase("msgno1")) {
                                dMsgno1_sec = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgdate1")) {
                                dMsgdate1_sec = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgname1")) {
                                dMsgname1_sec = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgcontent1")) {
                                dMsgcontent1_sec = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msglink1")) {
                                dMsglink1_sec = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgno2")) {
                                dMsgno2_sec = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgdate2")) {
                                dMsgdate2_sec = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgname2")) {
                                dMsgname2_sec = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgcontent2")) {
                                dMsgcontent2_sec = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msglink2")) {
                                dMsglink2_sec = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgno3")) {
                                dMsgno3_sec = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgdate3")) {
                                dMsgdate3_sec = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgname3")) {
                                dMsgname3_sec = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgcontent3")) {
                                dMsgcontent3_sec = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msglink3")) {
                                dMsglink3_sec = cnode.getFirstChild().getNodeValue().trim();
                            }else if (cat.equalsIgnoreCase("msgcount")) {
                                dMsgcount_sec = cnode.getFirstChild().getNodeValue().trim();
                            } else if (cat.equalsIgnoreCase("thumbnail")) {
                                dThumbnail_sec = cnode.getFirstChild().getNodeValue().trim();
                            } else if (cat.equalsIgnoreCase("update")) {
                                dUpdate_sec = cnode.getFirstChild().getNodeValue().trim();
                            }
                        }

                    }

                }
            } catch (Exception e) {
                // Every failure, whether network or parse, is only printed. The
                // task still returns "COMPLETE", so onPostExecute always runs and shows "--" for
                // anything not filled.
                System.out.println("XML Pasing Excpetion3 = " + e);
            }
            return "COMPLETE";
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
            // Runs instead of onPostExecute once onDestroyView has cancelled the task, so no views
            // are touched.
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String rs) {
            // Runs on the UI thread and writes through rootView, so it needs the view to still
            // exist; onDestroyView cancels the task before clearing rootView.
            super.onPostExecute(rs);
            // Each text view gets its field, or "--" when the field is empty.
            setDetailTextViewMultiLine(R.id.textHeader, dHeader, "--");
            setDetailTextViewMultiLine(R.id.textTitle, dTitle, "--");
            setDetailTextViewMultiLine(R.id.textContent, dContent, "--");
            setDetailTextViewMultiLine(R.id.textMsgdate1, dMsgdate1, "--");
            setDetailTextViewMultiLine(R.id.textMsgname1, dMsgname1, "--");
            setDetailTextViewMultiLine(R.id.textMsgcontent1, dMsgcontent1, "--");
            setDetailTextViewMultiLine(R.id.textMsgdate2, dMsgdate2, "--");
            setDetailTextViewMultiLine(R.id.textMsgname2, dMsgname2, "--");
            setDetailTextViewMultiLine(R.id.textMsgcontent2, dMsgcontent2, "--");
            setDetailTextViewMultiLine(R.id.textMsgdate3, dMsgdate3, "--");
            setDetailTextViewMultiLine(R.id.textMsgname3, dMsgname3, "--");
            setDetailTextViewMultiLine(R.id.textMsgcontent3, dMsgcontent3, "--");

            // The thumbnail is requested only when a URL was parsed; otherwise the image view
            // keeps what the layout gives it.
            if (dThumbnail.length() > 0) {
                ImageView iv = rootView.findViewById(R.id.imageThumbnail);
                imageDownloader.download(dThumbnail, iv);
            }

            setDetailTextViewMultiLine(R.id.textHeader_sec, dHeader_sec, "--");
            setDetailTextViewMultiLine(R.id.textTitle_sec, dTitle_sec, "--");
            setDetailTextViewMultiLine(R.id.textContent_sec, dContent_sec, "--");
            setDetailTextViewMultiLine(R.id.textMsgdate1_sec, dMsgdate1_sec, "--");
            setDetailTextViewMultiLine(R.id.textMsgname1_sec, dMsgname1_sec, "--");
            setDetailTextViewMultiLine(R.id.textMsgcontent1_sec, dMsgcontent1_sec, "--");
            setDetailTextViewMultiLine(R.id.textMsgdate2_sec, dMsgdate2_sec, "--");
            setDetailTextViewMultiLine(R.id.textMsgname2_sec, dMsgname2_sec, "--");
            setDetailTextViewMultiLine(R.id.textMsgcontent2_sec, dMsgcontent2_sec, "--");
            setDetailTextViewMultiLine(R.id.textMsgdate3_sec, dMsgdate3_sec, "--");
            setDetailTextViewMultiLine(R.id.textMsgname3_sec, dMsgname3_sec, "--");
            setDetailTextViewMultiLine(R.id.textMsgcontent3_sec, dMsgcontent3_sec, "--");

            if (dThumbnail_sec.length() > 0) {
                ImageView iv = rootView.findViewById(R.id.imageThumbnail_sec);
                imageDownloader.download(dThumbnail_sec, iv);
            }

            int mc=0;
            // msgcount must be a decimal integer; empty counts as 0. Example: "2" gives mc = 2,
            // which shows rows 1 and 2 and hides row 3, and "5" shows all three. 0 hides the whole
            // layoutMsg block. A negative count takes the else branch, which hides all three rows
            // but leaves the block visible.
            if (dMsgcount.length() > 0) mc=Integer.parseInt(dMsgcount);
            final View layoutMsg = rootView.findViewById(R.id.layoutMsg);
            if (mc==0){
                layoutMsg.setVisibility(View.GONE);
            } else {
                // These locals hide the fields of the same names but look up the same views in
                // rootView.
                View layoutMsg1 = rootView.findViewById(R.id.layoutMsg1);
                View layoutMsg2 = rootView.findViewById(R.id.layoutMsg2);
                View layoutMsg3 = rootView.findViewById(R.id.layoutMsg3);
                if (mc >= 1) layoutMsg1.setVisibility(View.VISIBLE); else layoutMsg1.setVisibility(View.GONE);
                if (mc >= 2) layoutMsg2.setVisibility(View.VISIBLE); else layoutMsg2.setVisibility(View.GONE);
                if (mc >= 3) layoutMsg3.setVisibility(View.VISIBLE); else layoutMsg3.setVisibility(View.GONE);
                layoutMsg.setVisibility(View.VISIBLE);
            }

            int mc2=0;
            // The same rule for the second box, using its own count and its own message rows.
            if (dMsgcount_sec.length() > 0) mc2=Integer.parseInt(dMsgcount_sec);
            final View layoutMsg_sec = rootView.findViewById(R.id.layoutMsg_sec);
            if (mc2==0){
                layoutMsg_sec.setVisibility(View.GONE);
            } else {
                View layoutMsg1 = rootView.findViewById(R.id.layoutMsg1_sec);
                View layoutMsg2 = rootView.findViewById(R.id.layoutMsg2_sec);
                View layoutMsg3 = rootView.findViewById(R.id.layoutMsg3_sec);
                if (mc2 >= 1) layoutMsg1.setVisibility(View.VISIBLE); else layoutMsg1.setVisibility(View.GONE);
                if (mc2 >= 2) layoutMsg2.setVisibility(View.VISIBLE); else layoutMsg2.setVisibility(View.GONE);
                if (mc2 >= 3) layoutMsg3.setVisibility(View.VISIBLE); else layoutMsg3.setVisibility(View.GONE);
                layoutMsg_sec.setVisibility(View.VISIBLE);
            }
        }

    }

}
