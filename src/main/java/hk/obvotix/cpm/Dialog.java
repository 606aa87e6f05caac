package hk.obvotix.cpm;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows on the given activity, so call it on the UI thread while that activity is alive.
 */
public class Dialog {
    /**
     * Tells that the connection failed; the button closes the alert.
     */
    public static void connectionFailed(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("連線失敗")
                .setMessage("未能連接網絡，請稍後再試。")
                .setPositiveButton("確定", null)
                .show();
    }
}
