/*
 * Gson target for one description: an id, publishedAt and per-language items. The serialized names
 * match the field names, so renaming publishedAt or languageCode keeps their JSON keys.
 */
package net.velnebex.sleep.mujitosleep.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PushDescription {
    public int id;
    @SerializedName("publishedAt") public long publishedAt;
    public List<PushMessage> item;

    public static class PushMessage {
        @SerializedName("languageCode") public String languageCode;
        public String message;
        public String url;
    }
}
