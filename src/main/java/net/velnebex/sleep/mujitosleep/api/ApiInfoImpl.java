/*
 * Builds each ApiInfo address from two bases read once from system properties when the class
 * loads, falling back to defaults. Asset, time code and description addresses are plain string
 * concatenation on the asset base. Push token URLs go through Uri.Builder, with an https scheme
 * and the API host as authority. Setting either property after the class has loaded changes
 * nothing.
 */
package net.velnebex.sleep.mujitosleep.api;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TimeZone;

public class ApiInfoImpl implements ApiInfo
{
    // host or host:port; set as the encoded authority, so a port's ":" is kept as it is.
    private static final String API_AUTHORITY = System.getProperty("mujitosleep.apiHost", "api-host.example");
    private static final String PUSH_REGISTER_API_PATH = "api/registerPushTokenAndroid";
    private static final String PUSH_UNREGISTER_API_PATH = "api/unregisterPushTokenAndroid";

    /**
     * Paths are appended with no separator, so an override must end in a slash, or the first path
     * segment merges into the base.
     */
    private static final String S3_URL_BASE = System.getProperty("mujitosleep.assetsBase", "https://assets-host.example/");
    private static final String PUBLISH_DESCRIPTION = "v1/%s/%s/pushDescription.json";

    private static final String SENDER_ID = "YOUR_SENDER_ID";

    private static final String TIME_ZONE_INFO = "v1/timeCode.json";

    @Override
    public String getPresetAssetsPath() {
        return S3_URL_BASE + "preset/v1/preset.zip";
    }

    @Override
    public String getCreateAssetsPath() {
        return S3_URL_BASE + "create/v1/create.zip";
    }

    @Override
    public String getTimeZoneInfoUrl() {
        return S3_URL_BASE + TIME_ZONE_INFO;
    }

    @Override
    public String getSenderId()
    {
        return SENDER_ID;
    }

    @Override
    public String getPublishDescriptionUrl(String timeCode, String region) {
        try {
            // E.g. region "+0900" is encoded to "%2B0900", giving
            // v1/<timeCode>/%2B0900/pushDescription.json after the base.
            return S3_URL_BASE +
                    String.format(PUBLISH_DESCRIPTION, timeCode, URLEncoder.encode(region, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public String getPublishDescriptionUrl(String timeCode, TimeZone timeZone) {
        // Offset in whole minutes at the current moment, so daylight saving in force now counts.
        // E.g. -19800000 ms gives -330 and sign "-"; 330 then splits into 5 hours and 30 minutes,
        // giving "-0530". A zero offset gives "+0000".
        int offsetMinute = timeZone.getOffset(System.currentTimeMillis()) / 1000 / 60;
        String offsetSign = offsetMinute < 0 ? "-" : "+";
        offsetMinute = offsetMinute < 0 ? -offsetMinute : offsetMinute;
        int offsetTimeHours = offsetMinute / 60;
        int offsetTimeMinutes = offsetMinute % 60;
        return getPublishDescriptionUrl(timeCode,
                String.format("%s%02d%02d", offsetSign, offsetTimeHours, offsetTimeMinutes));
    }

    @Override
    public String getPushRegisterApiUrl(Map<String, String> parameters)
    {
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(API_AUTHORITY);
        // Because an authority is set, the builder makes this relative path absolute when it
        // builds.
        builder.path(PUSH_REGISTER_API_PATH);
        for (Map.Entry<String, String> entry : parameters.entrySet())
        {
            // Each key and value is percent-encoded; pairs follow the map's iteration order, and
            // an empty map yields no query.
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public String getPushUnregisterApiPath(Map<String, String> parameters)
    {
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.encodedAuthority(API_AUTHORITY);
        builder.path(PUSH_UNREGISTER_API_PATH);
        for (Map.Entry<String, String> entry : parameters.entrySet())
        {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
