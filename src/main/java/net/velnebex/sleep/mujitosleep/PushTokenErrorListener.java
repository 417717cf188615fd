/*
 * Volley error callback that passes false to updateStoreBackend on the info fragment's
 * gcmPreferences, so the failed request is recorded there; the VolleyError itself is ignored.
 */
package net.velnebex.sleep.mujitosleep;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class PushTokenErrorListener implements Response.ErrorListener {
    final InfoSettingFragment fragment;

    PushTokenErrorListener(InfoSettingFragment infoSettingFragment) {
        this.fragment = infoSettingFragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.fragment.gcmPreferences.updateStoreBackend(false);
    }
}
