/*
 * Shows one article URL in a WebView under a title bar, configured from the intent extras, and can
 * reopen ArticleMore for the same author. onCreate reads the extras with defaults, picks the title
 * bar from viewtype and sets zoom and scale. It then installs a chrome client that, at full
 * progress, hides the loading layout, jumps to the anchor and shows the page; the first completed
 * load also clears cache and history. When goBackOnKeyDown is set, the back key and back button
 * step back through WebView history; otherwise they leave the activity.
 */
package hk.obvotix.cpm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ArticleWebViewer extends Activity {
    private final static int ARTLIST_ACTIVITY_REQUEST_CODE = 100;

    private WebView myWebView;
    private String header,
            author_code,
            anchor,
            type,
            viewtype,
            adBannerID,
            trackerViewName;
    /**
     * Set just before the first load and cleared at that load's completion, so only the first load
     * wipes cache and history.
     */
    private boolean clearHistory;
    private Boolean overrideUrlLoading, goBackOnKeyDown;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.articlewebviewer);
        this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        // The starting intent must carry extras, because they are read without a null check.
        Bundle extras = getIntent().getExtras();
        header = extras.getString("title");
        author_code = extras.getString("author_code");
        type = extras.getString("type");
        viewtype = extras.getString("viewtype");
        String link = extras.getString("link");
        anchor = extras.getString("anchor");
        adBannerID = extras.getString("adBannerID");
        // Zoom is on unless the caller turns it off, and the background colour is kept unless
        // asked otherwise.
        Boolean zoomSupport = extras.getBoolean("zoomSupport", true);
        final Boolean noBackgroundColor = extras.getBoolean("noBackgroundColor", false);
        overrideUrlLoading = extras.getBoolean("overrideUrlLoading", false);
        goBackOnKeyDown = extras.getBoolean("goBackOnKeyDown", false);
        goBackOnKeyDown = false;
        int pageWidth = extras.getInt("pagewidth", -1);

        // Null strings become "", so the later length and equalsIgnoreCase calls do not throw.
        if (adBannerID == null)
            adBannerID = "";
        if (anchor == null)
            anchor = "";
        if (viewtype == null)
            viewtype = "";

        RelativeLayout topBar = findViewById(R.id.topBar);
        RelativeLayout topBar2 = findViewById(R.id.topBar2);
        TextView textTopBarTitle = findViewById(R.id.textTopBarTitle);
        TextView textTopBarTitle2 = findViewById(R.id.textTopBarTitle2);

        // The "moreview" mode hides the first bar and shows the second one with the header. Any
        // other value keeps the first bar and only sets its title.
        if (viewtype.equalsIgnoreCase("moreview")) {
            topBar.setVisibility(View.GONE);
            topBar2.setVisibility(View.VISIBLE);

            textTopBarTitle2.setText(header);
        } else {
            textTopBarTitle.setText(header);
        }

        myWebView = findViewById(R.id.webview);

        if (noBackgroundColor)
            myWebView.setBackgroundColor(Color.TRANSPARENT);

        myWebView.getSettings().setUseWideViewPort(true);
        // JavaScript is needed for the javascript: URL that jumps to the anchor.
        myWebView.getSettings().setJavaScriptEnabled(true);

        if (zoomSupport) {
            myWebView.getSettings().setSupportZoom(true);
            myWebView.getSettings().setBuiltInZoomControls(true);
        }

        myWebView.getSettings().setLoadWithOverviewMode(true);

        myWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NORMAL);
        myWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        // For example, a display width of 900 and a pagewidth of 450 give 200, which is a 200%
        // initial scale.
        float scale = Utils.getDisplayWidth(this) / pageWidth * 100.0F;
        myWebView.setInitialScale((int) scale);

        myWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // WebView progress runs from 0 to 100, while window progress runs from 0 to 10000.
                // For example, 50 maps to 5000.
                setProgress(progress * 100);

                if (progress == 100) {
                    findViewById(R.id.layoutLoading).setVisibility(View.GONE);

                    // Anchor
                    if (anchor.length() > 0)
                        myWebView.loadUrl("javascript:window.location.hash=" + anchor);

                    myWebView.setVisibility(View.VISIBLE);

                    overrideUrlLoading = true;

                    if (clearHistory) {
                        myWebView.clearCache(true);
                        myWebView.clearHistory();
                        clearHistory = false;
                    }
                }
            }
        });

        if (overrideUrlLoading) {
            // Keeps link navigation inside this WebView by loading the URL itself and reporting
            // the request as handled.
            myWebView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }

        // Request focus for the web view when it is touched
        myWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event
                        .getAction() == MotionEvent.ACTION_UP) {
                    // Focus lets the page receive key input. Returning false leaves the touch to
                    // the WebView's own handling.
                    if (!v.hasFocus())
                        v.requestFocus();
                }

                return false;
            }
        });

        clearHistory = true;
        overrideUrlLoading = false;
        myWebView.loadUrl(link);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only when this flag is set. Every other key, and Back without the
        // flag, uses the default handling.
        if (goBackOnKeyDown) {
            // Check if the key event was the Back button and if there's history
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                if (myWebView.canGoBack()) {
                    myWebView.goBack();
                } else
                    finish();

                return true;
            } else
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Matches the back key: it steps back through WebView history when the flag is set and history
     * exists, and otherwise leaves the activity.
     */
    public void btnBackOnClick(View v) {
        if (goBackOnKeyDown) {
            if (myWebView.canGoBack()) {
                myWebView.goBack();
            } else
                onBackPressed();
        } else
            onBackPressed();
    }

    public void btnMoreOnClick(View v) {
        Intent intent = new Intent(this, ArticleMore.class);
        Bundle b = new Bundle();
        // ArticleMore uses "header" as its title and "author_code" in its request. finish removes
        // this viewer from the back stack.
        b.putString("header", header);
        b.putString("author_code", author_code);
        b.putString("type", type);
        intent.putExtras(b);

        startActivity(intent);
        finish();
    }
}
