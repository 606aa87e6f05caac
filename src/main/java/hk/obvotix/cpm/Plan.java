/*
 * Shows one of two plan web pages in a WebView, picked by a segmented radio group, with a loading
 * layout visible until the page reports full progress. The fragment is kept across host
 * recreation, while its view is dropped in onDestroyView and rebuilt. For each new view,
 * onViewCreated calls initView to look up the views, configure the WebView and load the page for
 * the checked button. Later selections go through onCheckedChanged, and the host can pick a plan
 * with sendData, which only changes the group's checked button.
 */
package hk.obvotix.cpm;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

public class Plan extends Fragment implements RadioGroup.OnCheckedChangeListener, MainPage.SendMessage   {

    private WebView myWebView;
    View viewLoading;
    String url1, url2;
    SegmentedRadioGroup_plan planGroup;
    Activity activity;
    View rootView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps fields such as the URLs across configuration changes; the view
        // references are looked up again in initView for every new view.
        setRetainInstance(true);
        activity = getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // onDestroyView drops the view, so each host activity gets one inflated with its own
        // context. onViewCreated runs afterwards, so initView applies the settings and loads the
        // checked plan.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.plan, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    public void initView(){
        url1 = "https://plans.example/plan2.php?apps=1";
        url2 = "https://plans.example/plan3.php?apps=1";

        // rootView must already be inflated, so initView depends on being called from
        // onViewCreated.
        viewLoading = rootView.findViewById(R.id.layoutLoading);
        myWebView = rootView.findViewById(R.id.webview);
        planGroup = rootView.findViewById(R.id.segmentLstype);
        planGroup.setOnCheckedChangeListener(this);

        myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        myWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);



        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                Activity a = getActivity();
                if (a != null) {
                    // Activity.setProgress works on a 0 to 10000 scale, so the WebView's 0 to 100
                    // progress is multiplied by 100.
                    a.setProgress(progress * 100);
                    if (progress == 100) {
                        viewLoading.setVisibility(View.GONE);
                        myWebView.setVisibility(View.VISIBLE);
                        myWebView.requestFocus(View.FOCUS_DOWN);
                    }
                }
            }
        });
        // Plan 2 loads only when its button is checked; any other state, including no button
        // checked, loads plan 1.
        myWebView.loadUrl(planGroup.getCheckedRadioButtonId() == R.id.btnPlan2 ? url2 : url1);
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == planGroup) {
            // Hides the page and shows the loading layout first; the client set below reverses
            // this when the new page reaches 100.
            myWebView.setVisibility(View.GONE);
            viewLoading.setVisibility(View.VISIBLE);

            myWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // getActivity() is the current host; the retained fragment outlives the one
                    // seen in onCreate.
                    if (getActivity() != null) getActivity().setProgress(progress * 100);
                    if (progress == 100) {
                        viewLoading.setVisibility(View.GONE);
                        myWebView.setVisibility(View.VISIBLE);
                        myWebView.requestFocus(View.FOCUS_DOWN);
                    }
                }
            });
            if (checkedId == R.id.btnPlan1) {
                myWebView.loadUrl(url1);
            } else if (checkedId == R.id.btnPlan2) {
                myWebView.loadUrl(url2);
            }
        }
    }

    @Override
    public void sendData(String data) {
        // data must not be null: "banner2" selects plan 2 and any other string selects plan 1.
        // planGroup exists only after initView has run.
        if (data.equals("banner2")) {
            planGroup.check(R.id.btnPlan2);
        } else {
            planGroup.check(R.id.btnPlan1);
        }
    }
}
