/*
 * Makes sure the device has a GCM token and that the backend knows it. The constructor checks Play
 * Services and, when no usable ID is stored, starts registerInBackground. That method obtains a
 * token off the main thread, sends it with the device's region, language, time zone and UUID
 * through sendRegistrationIdToBackend, and then stores it locally. The Volley callbacks record in
 * GcmPreferenceUtil whether the backend accepted the token, which decides whether the next
 * construction registers again.
 */
package net.velnebex.sleep.mujitosleep.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.velnebex.sleep.mujitosleep.api.ApiInfoFactory;
import net.velnebex.sleep.mujitosleep.api.RegisterPushTokenResponse;
import net.velnebex.sleep.mujitosleep.util.GsonRequest;
import net.velnebex.sleep.mujitosleep.util.VolleyQueueManager;

public class MujiGcmRegister {

    public final static String EXTRA_MESSAGE = "message";
    /**
     * Request code for the Play Services error dialog; its result goes back to the activity that
     * showed it.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    static final String TAG = "MujiGcmRegister";

    Context mContext;
    GoogleCloudMessaging gcm;


    AtomicInteger msgId = new AtomicInteger();
    GcmPreferenceUtil mPrefUtil;
    /**
     * Written on the worker thread by registerInBackground and read by sendRegistrationIdToBackend
     * within that same run.
     */
    String regid;

    private VolleyQueueManager mVolleyQueueManager;


    /**
     * Constructs a new cgm.
     * @param activity the current UI activity.
     */
    public MujiGcmRegister(final Activity activity) {

        // Only the application context is kept, so the activity is not held after construction.
        mContext = activity.getApplicationContext();
        mVolleyQueueManager = VolleyQueueManager.getInstance(mContext);
        mPrefUtil = new GcmPreferenceUtil(mContext);

        if (checkPlayServices(activity)) {
            gcm = GoogleCloudMessaging.getInstance(activity);
            // An empty result means no ID, an ID from another app version, or one the backend has
            // not accepted, and any of these triggers registration. Without Play Services nothing
            // is registered.
            regid = mPrefUtil.getRegistrationId();

            if (regid.isEmpty()) {
                registerInBackground();
            }

        }
    }

    /**
     * Google Play Service のチェック
     * @param activity
     * @return 有効true,無効false
     */
    private boolean checkPlayServices(Activity activity) {
        // Any nonzero result counts as unavailable. The dialog is shown only when
        // isUserRecoverableError(resultCode) returns true.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {


        // gcm.register blocks on the network, so it runs on an AsyncTask worker thread. An
        // IOException skips both the backend send and the local store, which leaves the ID empty
        // for the next check.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(mContext);
                    }

                    // The backend is sent the new ID before it is stored locally.
                    // sendRegistrationIdToBackend compares regid with the stored ID, so saving
                    // first would let a new ID match and be skipped while the flag is still true.
                    regid = gcm.register(ApiInfoFactory.getApiInfo().getSenderId());
                    msg = "Device registered, registration ID=" + regid;

                    // サーバーにレジストレーション情報を登録する
                    sendRegistrationIdToBackend();

                    // レジストレーションIDと各種設定情報をアプリ内に保存する
                    mPrefUtil.storeRegistrationId(regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * 現在のアプリのステータスをクラウド側の
     * Storeに登録する
     */
    final void sendRegistrationIdToBackend() {
        // Skips the request once an earlier response has succeeded for this same ID. A new ID,
        // e.g. after an app update, is sent again.
        if (mPrefUtil.getStoreBackend() && regid.equals(mPrefUtil.getStoredRegistrationId())) {
            //登録済み
        }else {//GCMサーバに未登録
            // The SIM region is stored even when it is null. With no region, no request is sent
            // and the backend flag keeps its earlier value.
            final String regionCode = mPrefUtil.getRegionCodeFromSim();
            mPrefUtil.storeRegionCode(regionCode);

            if (regionCode != null) {
                Map<String, String> params = new HashMap<String, String>();


                // Store Client Params
                params.put("deviceToken", regid);
                // Region, language and time zone are read back through the getters, which return
                // the value just stored or save a default.
                params.put("uuid", mPrefUtil.getUUID()); //Device Unique key
                params.put("regionCode", mPrefUtil.getStoredRegionCode());

                params.put("language", mPrefUtil.getStoredLanguageCode());
                params.put("timezone", mPrefUtil.getStoredTimeZone());

                Response.Listener<RegisterPushTokenResponse> listener = new Response.Listener<RegisterPushTokenResponse>() {
                    @Override
                    public void onResponse(RegisterPushTokenResponse response) {
                        // Marks the token as accepted, so getRegistrationId returns it on later
                        // launches.
                        mPrefUtil.updateStoreBackend(true);
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed send clears the flag, so the next construction finds no usable
                        // ID and registers again.
                        mPrefUtil.updateStoreBackend(false);
                    }
                };

                // The URL is built from the same params that are also passed to the request.
                final String url = ApiInfoFactory.getApiInfo().getPushRegisterApiUrl(params);
                GsonRequest<RegisterPushTokenResponse> request = new GsonRequest<>(Request.Method.GET, url, new TypeToken<RegisterPushTokenResponse>() {
                }.getType(), params, listener, errorListener);
                mVolleyQueueManager.addToRequestQueue(request);
            }
        }

    }

    /**
     * Only shows the Play Services error dialog when one is needed. The result is discarded and
     * registration is not retried here.
     */
    public void onResume(Activity activity) {
        checkPlayServices(activity);
    }

}
