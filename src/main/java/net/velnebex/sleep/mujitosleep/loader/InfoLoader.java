/*
 * On a loader background thread, fetches the time zone info list. When a region code and time zone
 * are stored, it also fetches the push descriptions for them, and it returns both in one
 * InfoLoaderResponse. Both GET requests go through the shared Volley queue, with a RequestFuture
 * serving as both success and error listener. The loader then blocks on the futures one after the
 * other.
 */
package net.velnebex.sleep.mujitosleep.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.velnebex.sleep.mujitosleep.api.ApiInfoFactory;
import net.velnebex.sleep.mujitosleep.api.InfoLoaderResponse;
import net.velnebex.sleep.mujitosleep.api.PushDescription;
import net.velnebex.sleep.mujitosleep.api.TimeZoneInfo;
import net.velnebex.sleep.mujitosleep.gcm.GcmPreferenceUtil;
import net.velnebex.sleep.mujitosleep.util.GsonRequest;
import net.velnebex.sleep.mujitosleep.util.VolleyQueueManager;

public class InfoLoader extends AsyncTaskLoader<InfoLoaderResponse> {
    private VolleyQueueManager mVolleyQueueManager;
    private GcmPreferenceUtil mPrefUtil;

    public InfoLoader(Context context) {
        super(context);
        mVolleyQueueManager = VolleyQueueManager.getInstance(context);
        mPrefUtil = new GcmPreferenceUtil(context);
    }

    @Override
    public InfoLoaderResponse loadInBackground() {
        RequestFuture<List<TimeZoneInfo>> timezoneFuture = RequestFuture.newFuture();
        // The anonymous TypeToken subclass keeps the generic List<TimeZoneInfo> type, which Gson
        // needs in order to parse a JSON array into that list.
        Type timeZoneInfoType = new TypeToken<List<TimeZoneInfo>>() {
        }.getType();
        GsonRequest<List<TimeZoneInfo>> timeZoneInfoRequest = new GsonRequest<List<TimeZoneInfo>>(
                Request.Method.GET, ApiInfoFactory.getApiInfo().getTimeZoneInfoUrl(),
                timeZoneInfoType, null,
                timezoneFuture, timezoneFuture
        );

        // Stays null when either stored value is missing. That skips the push request and leaves
        // pushDescriptions unset.
        RequestFuture<List<PushDescription>> in_push_future = null;
        if (mPrefUtil.getStoredRegionCode() != null
                && mPrefUtil.getStoredTimeZone() != null) {
            in_push_future = RequestFuture.newFuture();
            Type publishDescriptionType = new TypeToken<List<PushDescription>>() {
            }.getType();
            GsonRequest<List<PushDescription>> publishDescriptionRequest = new GsonRequest<List<PushDescription>>(
                    Request.Method.GET, ApiInfoFactory.getApiInfo().getPublishDescriptionUrl(
                    mPrefUtil.getStoredRegionCode(), mPrefUtil.getStoredTimeZone()
            ),
                    publishDescriptionType, null,
                    in_push_future, in_push_future
            );
            mVolleyQueueManager.addToRequestQueue(publishDescriptionRequest);
        }

        mVolleyQueueManager.addToRequestQueue(timeZoneInfoRequest);
        InfoLoaderResponse response = new InfoLoaderResponse();
        try {
            // get() blocks with no timeout until Volley delivers, and a failed request surfaces as
            // ExecutionException. If the time zone request fails, the push result is never read.
            response.timeZoneInfos = timezoneFuture.get();
            if (in_push_future != null) {
                response.pushDescriptions = in_push_future.get();
            }
        } catch (ExecutionException | InterruptedException e) {
            // Failures are returned in the response instead of thrown, so callers must check
            // error; a field that was read before the failure stays set.
            response.error = e;
        }
        return response;
    }
}
