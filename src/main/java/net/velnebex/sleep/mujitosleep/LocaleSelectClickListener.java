/*
 * Click handler for the notice-language button. It opens TimeZoneDialogFragment with the
 * response's time zones and the current selection, and makes the info fragment the dialog's target
 * so the choice can be reported back.
 */
package net.velnebex.sleep.mujitosleep;

import android.view.View;

import java.util.ArrayList;

import net.velnebex.sleep.mujitosleep.api.InfoLoaderResponse;
import net.velnebex.sleep.mujitosleep.api.TimeZoneInfo;

final class LocaleSelectClickListener implements View.OnClickListener {
    final InfoLoaderCallbacks loaderCallbacks;
    final InfoLoaderResponse response;
    final TimeZoneInfo info;

    LocaleSelectClickListener(InfoLoaderCallbacks infoLoaderCallbacks, InfoLoaderResponse infoLoaderResponse, TimeZoneInfo timeZoneInfo) {
        this.loaderCallbacks = infoLoaderCallbacks;
        this.response = infoLoaderResponse;
        this.info = timeZoneInfo;
    }

    @Override
    public final void onClick(View view) {
        // The list is copied into an ArrayList because the dialog stores it with
        // putParcelableArrayList. "SelectLocaleDialogFragment" is the tag the dialog is shown
        // under.
        TimeZoneDialogFragment.newInstance(loaderCallbacks.fragment, new ArrayList<>(response.timeZoneInfos), info).show(loaderCallbacks.fragment.getFragmentManager(), "SelectLocaleDialogFragment");
    }
}
