package hk.obvotix.cpm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utils {
    /**
     * The query part naming the device and the app language, with no leading '&'.
     */
    public static String getDeviceInfoUrl(Context context) {
        try {
            // Encoded because the model name can hold spaces and other characters that are not
            // allowed in a query.
            return "device=" + URLEncoder.encode(Build.MANUFACTURER + " " + Build.MODEL, "UTF-8")
                    + "&lang=" + URLEncoder.encode(Language.getLang(context), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this cannot be reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The display width in pixels.
     */
    public static float getDisplayWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Sets the largest text size, up to maxSp, at which text fits in widthDp.
     */
    public static void adjustTextSizeToFit(TextView textView, int widthDp, int maxSp, String text) {
        float density = textView.getResources().getDisplayMetrics().density;
        float scaledDensity = textView.getResources().getDisplayMetrics().scaledDensity;
        // Measures with a copy, so the view's own paint is untouched until the final size is set.
        Paint paint = new Paint(textView.getPaint());
        int sp = maxSp;
        paint.setTextSize(sp * scaledDensity);
        // Compares pixels with pixels: for example, 100 dp at density 2 allows 200 px. Shrinking
        // stops at 1 sp even if the text still does not fit.
        while (sp > 1 && paint.measureText(text) > widthDp * density) {
            sp--;
            paint.setTextSize(sp * scaledDensity);
        }
        // Set in sp, matching the scaledDensity the text was measured with.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }
}
