/*
 * Builds a tab page of five tappable rows, inflated once and cached in rootView. Four rows start
 * ArticleWebViewer with a Bundle of extras: title, link, page width and two boolean flags. The
 * fifth sends a bare ACTION_VIEW intent, so the system chooses which app opens its link.
 */
package hk.obvotix.cpm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Tab fragment listing mortgage information entries; four open in the in-app ArticleWebViewer and the
 * last hands its link to an external handler.
 */
public class Know extends Fragment {

    /**
     * Holds the inflated layout for the life of this fragment instance, so the inflation and
     * listener setup below run at most once per instance.
     */
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuse the already inflated view when the pager recreates the fragment's view
        if (rootView != null) {
            return rootView;
        }
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching here as well would add it twice.
        rootView = inflater.inflate(R.layout.knowlist, container, false);

        // The row ids are generic, so only these variable names tie each id to its entry; keep
        // them matched if the layout order changes.
        View btn_documents = rootView.findViewById(R.id.linearLayout);
        View btn_process = rootView.findViewById(R.id.linearLayout2);
        View btn_premium_table = rootView.findViewById(R.id.linearLayout3);
        View btn_notes = rootView.findViewById(R.id.linearLayout4);
        View btn_order = rootView.findViewById(R.id.linearLayout5);

        // Each ArticleWebViewer entry passes the same extras and differs only in title and link id;
        // keep the keys identical, since ArticleWebViewer reads them by name.
        btn_documents.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // getContext() is the host activity while the fragment is attached, and a click
                // can only arrive then.
                Intent intent = new Intent(getContext(), ArticleWebViewer.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "申請文件");
                bundle.putString("link", "https://mortgage-portal.example/know.php?apps=1&id=1");
                // All four viewer entries pass the same pagewidth and flag values; only title and
                // the id query parameter differ.
                bundle.putInt("pagewidth", 410);
                bundle.putBoolean("noBackgroundColor", true);
                bundle.putBoolean("overrideUrlLoading", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        btn_process.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                Intent intent = new Intent(getContext(), ArticleWebViewer.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "按揭流程");
                bundle.putString("link", "https://mortgage-portal.example/know.php?apps=1&id=2");
                bundle.putInt("pagewidth", 410);
                bundle.putBoolean("noBackgroundColor", true);
                bundle.putBoolean("overrideUrlLoading", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        btn_premium_table.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                Intent intent = new Intent(getContext(), ArticleWebViewer.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "按揭保費一覽表");
                bundle.putString("link", "https://mortgage-portal.example/know.php?apps=1&id=3");
                bundle.putInt("pagewidth", 410);
                bundle.putBoolean("noBackgroundColor", true);
                bundle.putBoolean("overrideUrlLoading", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        btn_notes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                Intent intent = new Intent(getContext(), ArticleWebViewer.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "按揭須知");
                bundle.putString("link", "https://mortgage-portal.example/know.php?apps=1&id=4");
                bundle.putInt("pagewidth", 410);
                bundle.putBoolean("noBackgroundColor", true);
                bundle.putBoolean("overrideUrlLoading", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // This entry does not go through ArticleWebViewer, so none of the viewer extras apply to
        // it.
        btn_order.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // No resolveActivity check is made here, so if no installed app can open the link,
                // startActivity throws ActivityNotFoundException and this listener does not catch
                // it.
                Intent intent = new  Intent(Intent.ACTION_VIEW , Uri.parse("https://mortgage-portal.example/know.php?apps=1&id=5"));
                startActivity(intent);
            }
        });

        return rootView;
    }
}
