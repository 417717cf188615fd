/*
 * Gson type token for RegisterPushTokenResponse; GsonRequest takes its Type to parse the
 * unregister reply. It also keeps the fragment.
 */
package net.velnebex.sleep.mujitosleep;

import com.google.gson.reflect.TypeToken;

import net.velnebex.sleep.mujitosleep.api.RegisterPushTokenResponse;

final class RegisterPushTokenResponseType extends TypeToken<RegisterPushTokenResponse> {

   RegisterPushTokenResponseType(InfoSettingFragment fragment) {
       this.fragment = fragment;
   }

    final InfoSettingFragment fragment;

}
