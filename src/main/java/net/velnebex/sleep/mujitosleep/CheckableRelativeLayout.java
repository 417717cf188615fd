/*
 * A RelativeLayout with a checked flag that adds state_checked to its drawable state while set,
 * and that also merges in its children's drawable states. The flag starts as true, and setChecked
 * and toggle rebuild the drawable state only when the value changes.
 */
package net.velnebex.sleep.mujitosleep;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private boolean checked = true;
    private final static int[] checkedStateSet = {
            android.R.attr.state_checked
    };

    public CheckableRelativeLayout(Context context) {
        super(context);
        // Each constructor turns this on, so whichever one inflation uses, the layout's own
        // drawable state includes its children's states.
        setAddStatesFromChildren(true);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAddStatesFromChildren(true);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAddStatesFromChildren(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the merged state_checked entry.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {mergeDrawableStates(drawableState, checkedStateSet);}
        return drawableState;
    }


    public void setChecked(boolean checked) {
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    public void toggle() {
        setChecked(!checked);
    }
}
