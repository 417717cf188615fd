package net.velnebex.sleep.mujitosleep;

import android.app.Fragment;
import android.content.DialogInterface;

import java.util.ArrayList;

import net.velnebex.sleep.mujitosleep.api.TimeZoneInfo;

final class TimeZoneItemClickListener implements DialogInterface.OnClickListener {
    final TimeZoneDialogFragment dialog;
    final int selectedIndex;
    final ArrayList timeZones;

    TimeZoneItemClickListener(TimeZoneDialogFragment timeZoneDialogFragment, int i, ArrayList arrayList) {
        this.dialog = timeZoneDialogFragment;
        this.selectedIndex = i;
        this.timeZones = arrayList;
    }

    /**
     * With no callback target, or when the already-selected row is picked, the dialog only
     * dismisses.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        TimeZoneDialogFragment.SelectionCallback callback;
        Fragment targetFragment = this.dialog.getTargetFragment();
        if (targetFragment == null || !(targetFragment instanceof TimeZoneDialogFragment.SelectionCallback)) {
            callback = null;
        } else {
            callback = (TimeZoneDialogFragment.SelectionCallback) targetFragment;
        }
        // index 0 is the default entry, the rest map to the list shifted by one
        if (!(callback == null || this.selectedIndex == i)) {
            if (i == 0) {
                callback.onDefaultSelected();
            } else {
                // For example, row 3 maps to list index 2.
                callback.onTimeZoneSelected((TimeZoneInfo) this.timeZones.get(i - 1));
            }
        }
        // Runs on every click.
        this.dialog.dismiss();
    }
}
