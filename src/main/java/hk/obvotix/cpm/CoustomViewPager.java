package hk.obvotix.cpm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swipe paging can be turned off, so that pages change only through the tabs.
 */
public class CoustomViewPager extends ViewPager {
    private boolean scrollDisabled;

    public CoustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True stops swipe paging only; pages can still be changed from code.
     */
    public void disableScroll(boolean disable) {
        scrollDisabled = disable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled, no touch is intercepted, so child views still get their touches but a
        // swipe never starts paging.
        return !scrollDisabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed while disabled.
        return !scrollDisabled && super.onTouchEvent(event);
    }
}
