/*
 * Volley error callback that records a failed backend store by passing false to updateStoreBackend
 * on the info fragment's gcmPreferences; the error details are not read.
 */
package net.velnebex.sleep.mujitosleep;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class PushTokenErrorHandler implements Response.ErrorListener {
    final InfoSettingFragment fragment;

    PushTokenErrorHandler(InfoSettingFragment infoSettingFragment) {
        this.fragment = infoSettingFragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.fragment.gcmPreferences.updateStoreBackend(false);
    }
}
