/*
 * Fragment for a tab whose view carries two buttons, each starting another activity; the listeners
 * are set when the view is created and nothing else is kept.
 */
package hk.obvotix.cpm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * More tab: opens the article list and the mortgagee-sale search.
 */
public class More extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.more, container, false);

        rootView.findViewById(R.id.btnArticle).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ArticleList.class);
                // The list reads this extra to pick the article type; ArticleTest opens it with
                // "A" and sees only type A records.
                intent.putExtra("type", "A");
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.btnSecondmor).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No extras here: the search form supplies the criteria.
                startActivity(new Intent(getContext(), SecondmorSearcher.class));
            }
        });
        return rootView;
    }
}
