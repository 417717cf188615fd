/*
 * A Volley request that parses a response body with Gson into an object of a Type the caller
 * supplies, then passes it to the success listener on delivery. Its form parameters come from the
 * map given to the constructor.
 */
package net.velnebex.sleep.mujitosleep.util;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * This class can handle json response
 * @param <T> Json parse object
 */
public class GsonRequest<T> extends Request<T> {

    private static final String TAG = "GsonRequest";

    /**
     * A Type rather than a Class, so that generic targets can be described.
     */
    private final Type type;

    private final Map<String, String> mRequestParam;
    private final Response.Listener<T> mListener;

    public GsonRequest(int method, String url, Type type, Map<String, String> requestParam, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mRequestParam = requestParam;
        this.type = type;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        // Maps lower_case_with_underscores JSON keys onto Java fields; for example, the key
        // sound_index fills a field named soundIndex.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

        T parsed = null;

        try {
            // The body is decoded with the charset from the Content-Type header. If that charset
            // is unsupported, parsed stays null and is still returned as a success.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            parsed = gson.fromJson(json, type);

        } catch (UnsupportedEncodingException e) {
        }

        // Cache metadata is taken from the response headers, so Volley's cache follows the
        // server's caching headers.
        Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);

        return Response.success(parsed, cache);
    }

    /**
     * Volley uses this map as the form body for POST and PUT requests.
     */
    @Override
    protected Map<String, String> getParams() { return mRequestParam; }
}
