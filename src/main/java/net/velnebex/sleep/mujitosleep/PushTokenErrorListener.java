package net.velnebex.sleep.mujitosleep;

final class PushTokenErrorListener implements com.a.a.p.a {
    final InfoSettingFragment fragment;

    PushTokenErrorListener(InfoSettingFragment infoSettingFragment) {
        this.fragment = infoSettingFragment;
    }

    @Override
    public final void onErrorResponse(com.a.a.u error) {
        // Any error marks the push token as not stored in the backend.
        error.getMessage();
        this.fragment.gcmPreferences.updateStoreBackend(false);
    }
}
