/*
 * Gson TypeToken subclass that captures RegisterPushTokenResponse as a generic type so Gson can
 * read it; it also keeps the fragment reference.
 */
package net.velnebex.sleep.mujitosleep;

import com.google.gson.reflect.TypeToken;

import net.velnebex.sleep.mujitosleep.api.RegisterPushTokenResponse;

final class PushTokenTypeToken extends TypeToken<RegisterPushTokenResponse> {
    final InfoSettingFragment fragment;

    PushTokenTypeToken(InfoSettingFragment infoSettingFragment) {
        this.fragment = infoSettingFragment;
    }
}
