/*
 * Shows the info and settings screen as pages in a ViewSwitcher and handles time-zone choices from
 * TimeZoneDialogFragment. Choosing a zone stores its region code and time zone in the GCM
 * preferences, restarts the info loader so the notice matches the new region, and queues a Volley
 * GET to the push register API. Choosing the default clears both values and queues an unregister
 * call instead. The info loader exists only while the fragment is resumed. gcmPreferences is set
 * in onAttach and the request queue in onCreateView, so both selection callbacks need those to
 * have run first.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;

import net.velnebex.sleep.mujitosleep.api.ApiInfoFactory;
import net.velnebex.sleep.mujitosleep.api.InfoLoaderResponse;
import net.velnebex.sleep.mujitosleep.api.TimeZoneInfo;
import net.velnebex.sleep.mujitosleep.gcm.GcmPreferenceUtil;
import net.velnebex.sleep.mujitosleep.util.GsonRequest;
import net.velnebex.sleep.mujitosleep.util.VolleyQueueManager;

public final class InfoSettingFragment extends Fragment implements TimeZoneDialogFragment.SelectionCallback {

    /**
     * Init, restart and destroy calls all pass this one id, so they act on the same loader.
     */
    private static final int INFO_LOADER_ID = 0;

    public static InfoSettingFragment newInstance() {
        return new InfoSettingFragment();
    }

    /**
     * Package-private so NextClickListener can page forward; goBack pages back.
     */
    ViewSwitcher viewSwitcher;

    private VolleyQueueManager requestQueueManager;

    @Override
    public final void onTimeZoneSelected(TimeZoneInfo timeZoneInfo) {
        // Only the first entry of the region code array is stored.
        gcmPreferences.storeRegionCode(timeZoneInfo.regionCode[0]);
        gcmPreferences.storeTimeZone(timeZoneInfo.timeZone);

        // restartLoader replaces the loader for this id, so the notice loads again for the new region.
        getLoaderManager().restartLoader(INFO_LOADER_ID, null, loaderCallbacks);

        // The same map fills the query of the register URL and is given to GsonRequest as its
        // parameters.
        Map map = new HashMap<>();
        map.put("deviceToken", gcmPreferences.getStoredRegistrationId());
        map.put("uuid", gcmPreferences.getUUID());
        map.put("regionCode", gcmPreferences.getStoredRegionCode());
        map.put("language", gcmPreferences.updatedLanguageCode());
        map.put("timezone", gcmPreferences.getStoredTimeZone());

        PushTokenResponseListener listener = new PushTokenResponseListener(this);
        PushTokenErrorHandler errorListener = new PushTokenErrorHandler(this);

        GsonRequest pushTokenRequest = new GsonRequest<>(
                Request.Method.GET,
                ApiInfoFactory.getApiInfo().getPushRegisterApiUrl(map),
                new PushTokenTypeToken(this).getType(),
                map,
                listener,
                errorListener
        );

        requestQueueManager.addToRequestQueue(pushTokenRequest);
        getLoaderManager().initLoader(INFO_LOADER_ID, null, loaderCallbacks);
    }

    /**
     * On a later page this steps back one page. On the first page (child 0) it removes the
     * fragment with the same fades as the close button.
     */
    public final void goBack() {
        if (viewSwitcher.getDisplayedChild() > 0) {
            viewSwitcher.showPrevious();
        } else {
            getFragmentManager().beginTransaction().setCustomAnimations(R.animator.info_bg_fadein, R.animator.info_bg_fadeout).remove(this).commit();
        }
    }

    @Override
    public final void onDefaultSelected() {
        // Storing null clears both values, so the reloaded notice and later requests see no region
        // or zone.
        gcmPreferences.storeRegionCode(null);
        gcmPreferences.storeTimeZone(null);

        getLoaderManager().restartLoader(INFO_LOADER_ID, null, loaderCallbacks);

        Map map = new HashMap<>();
        // The unregister call needs only the device's uuid.
        map.put("uuid", gcmPreferences.getUUID());

        String apiPath = ApiInfoFactory.getApiInfo().getPushUnregisterApiPath(map);

        PushTokenResponseHandler listener = new PushTokenResponseHandler(this);
        PushTokenErrorListener errorListener = new PushTokenErrorListener(this);

        GsonRequest pushTokenRequest = new GsonRequest<>(
                Request.Method.GET,
                apiPath,
                new RegisterPushTokenResponseType(this).getType(),
                map,
                listener,
                errorListener
        );

        requestQueueManager.addToRequestQueue(pushTokenRequest);
    }

    GcmPreferenceUtil gcmPreferences;
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Built here from the activity so it exists before any dialog callback reads or writes
        // preferences.
        gcmPreferences = new GcmPreferenceUtil(activity);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_info_setting, container, false);

        viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.info_viewswitcher);

        rootView.findViewById(R.id.btn_info_close).setOnClickListener(new CloseClickListener(this));
        rootView.findViewById(R.id.caution_link).setOnClickListener(new NextClickListener(this));
        rootView.findViewById(R.id.web_link).setOnClickListener(new WebLinkClickListener(this));

        // Set only when the view is created; both selection callbacks queue their requests through
        // it.
        requestQueueManager = VolleyQueueManager.getInstance(getActivity());

        rootView.setFocusableInTouchMode(true);

        return rootView;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The loader is dropped on pause and recreated by initLoader in onResume, so the info
        // loads again each time the fragment returns.
        getLoaderManager().destroyLoader(INFO_LOADER_ID);
    }

    @Override
    public final void onResume() {
        super.onResume();
        getLoaderManager().initLoader(INFO_LOADER_ID, null, loaderCallbacks);
    }

    /**
     * Created with the fragment, so the lifecycle methods and selection callbacks all pass the
     * same callbacks object.
     */
    LoaderManager.LoaderCallbacks<InfoLoaderResponse> loaderCallbacks = new InfoLoaderCallbacks(this);
}
