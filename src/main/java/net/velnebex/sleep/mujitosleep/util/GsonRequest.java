package net.velnebex.sleep.mujitosleep.util;

import com.a.a.a.f;
import com.a.a.b;
import com.a.a.k;
import com.a.a.m;
import com.a.a.p;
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
public class GsonRequest<T> extends m<T> {

    private static final String TAG = "GsonRequest";

    private final Type type;

    private final Map<String, String> mRequestParam;
    private final p.b<T> mListener;

    public GsonRequest(int method, String url, Type type, Map<String, String> requestParam, p.b<T> listener, p.a errorListener) {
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
    protected p<T> parseNetworkResponse(k response) {

        // Underscore naming maps a JSON key like "sound_index" to a field named soundIndex.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

        T parsed = null;

        try {
            String json = new String(response.b,
                    f.a(response.c));

            // If the encoding is unsupported, parsed stays null and null is passed on as the
            // result.
            parsed = gson.fromJson(json, type);

        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }

        b.a cache = f.a(response);

        return new p<>(parsed, cache);
    }

    @Override
    protected Map<String, String> getParams() { return mRequestParam; }
}
