/*
 * Loader callbacks that fetch notice data with InfoLoader for InfoSettingFragment and fill its
 * notice area. onCreateLoader starts the load at once. onLoadFinished first sets the language
 * label and selector button from the response's time-zone list, matched against the fragment's
 * stored region code and time zone. It then shows the first push description's message and date,
 * choosing the device language or else English. On an error, or when no message is available, it
 * switches to the empty-notice view.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.velnebex.sleep.mujitosleep.api.InfoLoaderResponse;
import net.velnebex.sleep.mujitosleep.api.PushDescription;
import net.velnebex.sleep.mujitosleep.api.TimeZoneInfo;
import net.velnebex.sleep.mujitosleep.loader.InfoLoader;

final class InfoLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final InfoSettingFragment fragment;

    InfoLoaderCallbacks(InfoSettingFragment infoSettingFragment) {
        this.fragment = infoSettingFragment;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle bundle) {
        final InfoLoader infoLoader = new InfoLoader(this.fragment.getActivity());
        // forceLoad starts the background load as soon as the loader is created, before the
        // LoaderManager gets it back.
        infoLoader.forceLoad();
        return infoLoader;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        // The callbacks are raw-typed, so data arrives as Object and is cast on the expectation
        // that InfoLoader delivers an InfoLoaderResponse.
        final InfoLoaderResponse infoLoaderResponse = (InfoLoaderResponse) data;
        // getView() is null once the fragment's view is gone, so every UI step below checks view
        // before touching it.
        final View view = this.fragment.getView();
        if (infoLoaderResponse.timeZoneInfos != null && infoLoaderResponse.timeZoneInfos.size() > 0) {
            // Keys are region code, "_" and time zone. A TimeZoneInfo with region codes A and B
            // and zone Z gets the keys "A_Z" and "B_Z", and a later entry with the same key
            // replaces an earlier one.
            final Map<String, TimeZoneInfo> timeZoneInfoMap = new HashMap<String, TimeZoneInfo>();
            for (TimeZoneInfo timeZoneInfo : infoLoaderResponse.timeZoneInfos) {
                for (String regionCode : timeZoneInfo.regionCode) {
                    timeZoneInfoMap.put(regionCode + "_" + timeZoneInfo.timeZone, timeZoneInfo);
                }
            }
            if (view != null) {
                TextView languageView = (TextView) view.findViewById(R.id.notice_language);
                // The stored pair is joined the same way, so a match needs both the stored region
                // code and the stored time zone to belong to one entry.
                final TimeZoneInfo selectedTimeZone = timeZoneInfoMap.get(fragment.gcmPreferences.getStoredRegionCode() + "_" + fragment.gcmPreferences.getStoredTimeZone());

                if (selectedTimeZone != null) {
                    languageView.setText(selectedTimeZone.label);
                } else {
                    // With no match, or nothing stored yet, the label shows the default-language
                    // string.
                    languageView.setText(this.fragment.getString(R.string.notice_language_default));
                }
                // The possibly null selection is handed on so the dialog can check the current
                // entry or its default row.
                view.findViewById(R.id.notice_language_select_btn).setOnClickListener(new LocaleSelectClickListener(this, infoLoaderResponse, selectedTimeZone));
            }


        }
        // On error the notice text is hidden and the empty-notice view is shown, but the language
        // label above has already been set from any time zones returned.
        if (infoLoaderResponse.hasError()) {
            if (view != null) {
                view.findViewById(R.id.notice_message).setVisibility(View.GONE);
                view.findViewById(R.id.notice_date).setVisibility(View.GONE);
                view.findViewById(R.id.notice_message_empty).setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        if (infoLoaderResponse.pushDescriptions != null && !infoLoaderResponse.pushDescriptions.isEmpty()) {
            PushDescription.PushMessage pushMessage;
            SimpleDateFormat simpleDateFormat;
            if (infoLoaderResponse.pushDescriptions.size() > 0) {
                // Only the first push description is shown; any later ones are ignored.
                final PushDescription pushDescription = infoLoaderResponse.pushDescriptions.get(0);
                if (view != null) {
                    TextView messageView = (TextView) view.findViewById(R.id.notice_message);
                    final TextView dateView = (TextView) view.findViewById(R.id.notice_date);
                    if (pushDescription != null && pushDescription.item.size() > 0) {
                        // Messages are keyed by language code, and a later item with the same code
                        // replaces an earlier one.
                        final Map<String, PushDescription.PushMessage> messages = new HashMap<String, PushDescription.PushMessage>();
                            for (PushDescription.PushMessage message : pushDescription.item) {
                                messages.put(message.languageCode, message);
                            }

                        // The device language, such as "ja", is looked up as the map key exactly
                        // as getLanguage() returns it.
                        pushMessage = messages.get(Locale.getDefault().getLanguage());
                        if (pushMessage == null) {
                            pushMessage = messages.get("en");
                        }
                        // With neither, there is no text to show: the empty-notice view, as for a
                        // description with no items.
                        if (pushMessage == null) {
                            messageView.setVisibility(View.GONE);
                            dateView.setVisibility(View.GONE);
                            view.findViewById(R.id.notice_message_empty).setVisibility(View.VISIBLE);
                            return;
                        }
                        // The pattern is a four-digit year, then month and day, separated by dots,
                        // using the default locale.
                        simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                        messageView.setText(pushMessage.message);

                        // new Date(long) reads publishedAt as milliseconds since the epoch, and
                        // the format applies the device's default time zone.
                        dateView.setText(simpleDateFormat.format(new Date(pushDescription.publishedAt)));
                        // A reload after a region choice may follow the empty-notice view.
                        messageView.setVisibility(View.VISIBLE);
                        dateView.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.notice_message_empty).setVisibility(View.GONE);
                    } else {
                        // A null description or one with no items gets the same empty-notice view.
                        messageView.setVisibility(View.GONE);
                        dateView.setVisibility(View.GONE);
                        view.findViewById(R.id.notice_message_empty).setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (view != null) {
            // No push descriptions at all: the notice text is hidden and the empty-notice view is
            // shown.
            view.findViewById(R.id.notice_message).setVisibility(View.GONE);
            view.findViewById(R.id.notice_date).setVisibility(View.GONE);
            view.findViewById(R.id.notice_message_empty).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The callbacks hold no loader data, so there is nothing to release on reset.
     */
    @Override
    public final void onLoaderReset(Loader loader) {

    }
}
