/*
 * An ImageView with a checked flag that, while set, adds state_checked to its drawable state, so a
 * state-list image or background can change look when setChecked or toggle is called.
 */
package net.velnebex.sleep.mujitosleep;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {

    /**
     * Starts as true, so a freshly built view shows the checked look until something clears it.
     */
    private boolean checked = true;
    private final static int[] checkedStateSet = {
            android.R.attr.state_checked
    };

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isChecked() {
        return checked;
    }

    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one slot beyond the caller's request so the single state_checked entry fits
        // when merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {mergeDrawableStates(drawableState, checkedStateSet);}
        return drawableState;
    }

    public void setChecked(boolean checked) {
        // The drawable state is rebuilt only on a real change, so repeated calls with the same
        // value cost nothing.
        if (checked != this.checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    public void toggle() {
        setChecked(!checked);
    }
}
