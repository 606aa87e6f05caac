/*
 * Fragment that only inflates the contact layout; it holds no state and sets no listeners in code.
 */
package hk.obvotix.cpm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Contact tab. Its WhatsApp button calls MainActivity.sendWhatsapp through android:onClick.
 */
public class Contactus extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False, because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.contactus, container, false);
    }
}
