/*
 * Volley success callback that records a stored token by calling updateStoreBackend(true) on the
 * fragment's gcmPreferences, without reading the response.
 */
package net.velnebex.sleep.mujitosleep;

import com.android.volley.Response;

final class PushTokenResponseListener implements Response.Listener {
    final InfoSettingFragment fragment;

    PushTokenResponseListener(InfoSettingFragment infoSettingFragment) {
        this.fragment = infoSettingFragment;
    }

    @Override
    public final void onResponse(Object response) {
        this.fragment.gcmPreferences.updateStoreBackend(true);
    }
}
