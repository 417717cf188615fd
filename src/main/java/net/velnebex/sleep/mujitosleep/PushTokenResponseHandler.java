/*
 * Volley success callback that passes true to updateStoreBackend on the info fragment's
 * gcmPreferences; the response body is ignored.
 */
package net.velnebex.sleep.mujitosleep;

import com.android.volley.Response;

final class PushTokenResponseHandler implements Response.Listener {
    final InfoSettingFragment fragment;

    PushTokenResponseHandler(InfoSettingFragment infoSettingFragment) {
        this.fragment = infoSettingFragment;
    }

    @Override
    public final void onResponse(Object response) {
        this.fragment.gcmPreferences.updateStoreBackend(true);
    }
}
