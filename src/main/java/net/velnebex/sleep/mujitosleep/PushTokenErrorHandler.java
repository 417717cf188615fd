package net.velnebex.sleep.mujitosleep;

final class PushTokenErrorHandler implements com.a.a.p.a {
    final InfoSettingFragment fragment;

    PushTokenErrorHandler(InfoSettingFragment infoSettingFragment) {
        this.fragment = infoSettingFragment;
    }

    @Override
    public final void onErrorResponse(com.a.a.u error) {
        error.getMessage();
        this.fragment.gcmPreferences.updateStoreBackend(false);
    }
}
