/*
 * Single-choice dialog of time zones with a default entry at the top. newInstance puts the list
 * and the current selection into the arguments and makes the caller the target fragment.
 * onCreateDialog builds the labels and the checked row, and TimeZoneItemClickListener reports a
 * changed choice to the target through SelectionCallback.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;

import net.velnebex.sleep.mujitosleep.api.TimeZoneInfo;

public final class TimeZoneDialogFragment extends DialogFragment {

    /**
     * The target fragment is notified only if it implements this interface.
     */
    public interface SelectionCallback {

        void onTimeZoneSelected(TimeZoneInfo timeZoneInfo);

        void onDefaultSelected();
    }

    public static TimeZoneDialogFragment newInstance(Fragment fragment, ArrayList<TimeZoneInfo> timeZones, TimeZoneInfo timeZoneInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selection_list", timeZones);
        bundle.putParcelable("selected_item", timeZoneInfo);
        TimeZoneDialogFragment timeZoneDialogFragment = new TimeZoneDialogFragment();
        timeZoneDialogFragment.setArguments(bundle);
        timeZoneDialogFragment.setTargetFragment(fragment, 0);
        return timeZoneDialogFragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        int i = 0;
        Bundle arguments = getArguments();
        ArrayList<TimeZoneInfo> timeZones = arguments.getParcelableArrayList("selection_list");
        TimeZoneInfo timeZoneInfo = arguments.getParcelable("selected_item");
        // Rows are shifted by one for the default entry: a selection at list index 2 checks row 3,
        // and a null or unlisted selection checks row 0. indexOf compares with equals.
        int checkedItem = timeZoneInfo != null && timeZones.indexOf(timeZoneInfo) >= 0 ? timeZones.indexOf(timeZoneInfo) + 1 : 0;
        // The labels array has one extra slot because row 0 holds the default-language string.
        CharSequence[] labels = new CharSequence[(timeZones.size() + 1)];
        labels[0] = getString(R.string.notice_language_default);
        while (i < timeZones.size()) {
            labels[i + 1] = timeZones.get(i).label;
            i++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.notice_language_title);
        builder.setSingleChoiceItems(labels, checkedItem, new TimeZoneItemClickListener(this, checkedItem, timeZones));
        return builder.create();
    }
}
