package net.velnebex.sleep.mujitosleep;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;

import java.util.ArrayList;

import net.velnebex.sleep.mujitosleep.api.TimeZoneInfo;

/**
 * A list with the default entry at 0. Entries 1 to n map to the time-zone list.
 */
public final class TimeZoneDialogFragment extends DialogFragment {

    public interface SelectionCallback {

        void onTimeZoneSelected(TimeZoneInfo timeZoneInfo);

        void onDefaultSelected();
    }

    public static TimeZoneDialogFragment newInstance(Fragment fragment, ArrayList<TimeZoneInfo> arrayList, TimeZoneInfo timeZoneInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selection_list", arrayList);
        bundle.putParcelable("selected_item", timeZoneInfo);
        TimeZoneDialogFragment timeZoneDialogFragment = new TimeZoneDialogFragment();
        timeZoneDialogFragment.setArguments(bundle);
        // The choice is sent back to the target fragment, which must implement SelectionCallback.
        timeZoneDialogFragment.setTargetFragment(fragment, 0);
        return timeZoneDialogFragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        int i = 0;
        Bundle arguments = getArguments();
        ArrayList parcelableArrayList = arguments.getParcelableArrayList("selection_list");
        TimeZoneInfo timeZoneInfo = (TimeZoneInfo) arguments.getParcelable("selected_item");
        // The row of the current selection is its list index + 1, or 0 when there is none or it is
        // not found. For example, list index 2 is row 3.
        int indexOf = timeZoneInfo != null && parcelableArrayList.indexOf(timeZoneInfo) >= 0 ? parcelableArrayList.indexOf(timeZoneInfo) + 1 : 0;
        // One extra slot for the default entry.
        CharSequence[] charSequenceArr = new CharSequence[(parcelableArrayList.size() + 1)];
        charSequenceArr[0] = getString(R.string.notice_language_default);
        while (i < parcelableArrayList.size()) {
            charSequenceArr[i + 1] = ((TimeZoneInfo) parcelableArrayList.get(i)).label;
            i++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.notice_language_title);
        builder.setSingleChoiceItems(charSequenceArr, indexOf, new TimeZoneItemClickListener(this, indexOf, parcelableArrayList));
        return builder.create();
    }
}
