package hk.obvotix.cpm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The plan tab's group of two plan buttons, btnPlan1 and btnPlan2.
 */
public class SegmentedRadioGroup_plan extends RadioGroup {
    /**
     * This constructor is the one the layout inflater uses to build the view from XML.
     */
    public SegmentedRadioGroup_plan(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
