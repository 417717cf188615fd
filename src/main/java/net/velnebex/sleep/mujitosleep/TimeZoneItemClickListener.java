package net.velnebex.sleep.mujitosleep;

import android.app.Fragment;
import android.content.DialogInterface;

import java.util.ArrayList;

import net.velnebex.sleep.mujitosleep.api.TimeZoneInfo;

/**
 * Dialog click handler that finds the target fragment's SelectionCallback, reports a newly chosen
 * row as either the default or a time zone, and always closes the dialog.
 */
final class TimeZoneItemClickListener implements DialogInterface.OnClickListener {
    final TimeZoneDialogFragment dialog;
    /**
     * This is the row that was checked when the dialog opened, used to skip reports that change
     * nothing.
     */
    final int selectedIndex;
    final ArrayList<TimeZoneInfo> timeZones;

    TimeZoneItemClickListener(TimeZoneDialogFragment timeZoneDialogFragment, int selectedIndex, ArrayList<TimeZoneInfo> timeZones) {
        this.dialog = timeZoneDialogFragment;
        this.selectedIndex = selectedIndex;
        this.timeZones = timeZones;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        TimeZoneDialogFragment.SelectionCallback callback;
        Fragment targetFragment = this.dialog.getTargetFragment();
        // A null target fails the instanceof test anyway, so both cases leave the callback null.
        if (targetFragment == null || !(targetFragment instanceof TimeZoneDialogFragment.SelectionCallback)) {
            callback = null;
        } else {
            callback = (TimeZoneDialogFragment.SelectionCallback) targetFragment;
        }
        // index 0 is the default entry, the rest map to the list shifted by one
        if (!(callback == null || this.selectedIndex == which)) {
            if (which == 0) {
                callback.onDefaultSelected();
            } else {
                callback.onTimeZoneSelected(this.timeZones.get(which - 1));
            }
        }
        // The dialog is dismissed on every tap, so a single tap both chooses and closes.
        this.dialog.dismiss();
    }
}
