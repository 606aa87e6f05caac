/*
 * Hosts a five-tab pager. initView creates one instance of each tab fragment, serves them through
 * the inner adapter, replaces each TabLayout tab with an inflated icon-and-label view, and
 * recolors the labels on each page change. Back returns to the first tab before leaving the
 * activity. sendData, the SendMessage callback, jumps to the Plan tab and forwards a plan id
 * there. sendWhatsapp opens a chat with preset text only when that app can resolve the intent.
 */
package hk.obvotix.cpm;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class MainActivity extends AppCompatActivity implements MainPage.SendMessage {
    CoustomViewPager viewPager;
    TextView[] tabText ;
    TabLayout tabLayout;
    /**
     * Must equal the length of tabTextStr and tabIconSrc and the number of cases in getItem; a
     * larger value would index past the arrays in initView.
     */
    int tabtotal = 5;

    LayoutInflater layoutInflater;
    View tabView;
    ImageView tabIcon;
    LinearLayout layout;
    ViewGroup.LayoutParams params;

    MainPage mainPage;
    Plan plan;
    Know know;
    Contactus contactus;
    More more;
    PagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        layoutInflater = LayoutInflater.from(this);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        initView();

    }

    @Override
    public void onBackPressed(){
        // On any tab other than 0, Back switches to tab 0 instead of closing; for example,
        // pressing Back on tab 3 shows the home tab, and a second press runs the default Back.
        int i = viewPager.getCurrentItem();
        if ( i == 0){
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    public void initView(){
        mainPage = new MainPage();
        plan = new Plan();
        know = new Know();
        contactus = new Contactus();
        more = new More();


        String tabTextStr[] = new String[]{"主頁", "最新優惠", "按揭須知", "聯絡我們", "更多..."};
        int tabIconSrc[] = new int[]{R.drawable.ic_tab_home, R.drawable.ic_tab_newplan, R.drawable.ic_tab_info, R.drawable.ic_tab_branch, R.drawable.ic_tab_more};

        viewPager = findViewById(R.id.viewPager);
        // A limit of tabtotal keeps all five pages alive, so tab fragments such as plan keep their
        // views while another tab is shown.
        viewPager.setOffscreenPageLimit(tabtotal);
        viewPager.disableScroll(true);
        adapter = new PagerAdapter(getSupportFragmentManager(),tabtotal);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener (){

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Colors the selected label white and every other label tabUnselected; for
                // example, selecting 2 whitens tabText[2] and greys tabText[0], [1], [3] and [4].
                for(int i2=0;i2<tabtotal;i2++){
                    if(i == i2) {
                        tabText[i2].setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));
                    }else{
                        tabText[i2].setTextColor(ContextCompat.getColor(getBaseContext(), R.color.tabUnselected));
                    }
                }
                // The spec layout is shown only on the home tab and hidden on tabs 1 to 4.
                if(i>0){
                    LinearLayout spec = findViewById(R.id.spec);
                    spec.setVisibility(View.GONE);
                }else{
                    LinearLayout spec = findViewById(R.id.spec);
                    spec.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabLayout = findViewById(R.id.tabs);
        // Creates one tab per adapter page (getCount is 5), so getTabAt(i) below is non-null for i
        // from 0 to 4. This needs the adapter set first.
        tabLayout.setupWithViewPager(viewPager);
        tabText = new TextView[tabtotal] ;

        for(int i=0;i<tabtotal;i++){
            // Inflated without a parent because setCustomView hands the view to the tab.
            tabView = layoutInflater.inflate(R.layout.custom_tab,null);
            tabIcon = tabView.findViewById(R.id.imageView);
            tabText[i] = tabView.findViewById(R.id.textView2);
            tabIcon.setImageResource(tabIconSrc[i]);
            tabText[i].setText(tabTextStr[i]);
            tabLayout.getTabAt(i).setCustomView(tabView);
        }

        // Colors the starting tab here, since the listener fires only when the page changes.
        tabText[0].setTextColor(ContextCompat.getColor(getBaseContext(), R.color.white));

    }
    public void sendData(String planid){
        // Delegates to the adapter, which both switches the page and reaches the current plan
        // instance.
        adapter.sendData(planid);
    }

    public class PagerAdapter extends FragmentStatePagerAdapter implements MainPage.SendMessage {
        int mNumOfTabs;

        PagerAdapter(FragmentManager fm, int numOfTabs) {
            super(fm);
            this.mNumOfTabs = numOfTabs;
        }

        /**
         * Returns the instances created in initView instead of new ones, so plan here is the same
         * object that receives sendData.
         */
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return mainPage;
                case 1:
                    return plan;
                case 2:
                    return know;
                case 3:
                    return contactus;
                case 4:
                    return more;
                default:
                    // Not reached while getCount returns 5, because the pager only asks for
                    // positions 0 to 4.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        // After a restore the pager shows the saved fragments, not the ones made in initView, so
        // plan follows the plan fragment that the pager actually holds.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 1) plan = (Plan) fragment;
            return fragment;
        }

        // Switches to the plan tab and forwards the selected plan
        @Override
        public void sendData(String planid){
            // Selecting the page first lets the Plan tab show the chosen plan; plan is kept alive
            // by the offscreen limit.
            viewPager.setCurrentItem(1);
            plan.sendData(planid);
        }
    }

    public void sendWhatsapp(View view){
        PackageManager packageManager = getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);

        try {
            // The phone number and the message text are fixed; only the URL form built from them
            // is sent to the app.
            String url = "https://api.whatsapp.com/send?phone="+"85200000000"+"&text="+"查詢按揭優惠:";
            // setPackage limits resolution to that single app, so no chooser or browser fallback
            // is offered.
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            // resolveActivity returns null when the app is not installed, and then nothing
            // happens; any exception from the launch is caught and ignored below.
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            }
        }
        catch (Exception e){
        }
    }
}
