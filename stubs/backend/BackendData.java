/*
 * Stand-in for the app's backend, run on this machine: the data BackendServer serves. Everything
 * is made here in code; nothing is downloaded. Field names of the JSON types below are the JSON
 * keys the app reads (see api/TimeZoneInfo, api/PushDescription, api/RegisterPushTokenResponse).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class BackendData {

    /** One entry of v1/timeCode.json. */
    static final class Zone {
        String timeZone;
        String timeZoneName;
        String label;
        String[] regionCode;
    }

    /** One entry of v1/{region}/{timeZone}/pushDescription.json. */
    static final class Notice {
        int id;
        long publishedAt;
        List<Message> item = new ArrayList<Message>();
    }

    static final class Message {
        String languageCode;
        String message;
        String url;
    }

    /** The answer of the register and unregister calls. */
    static final class Reply {
        int status;
        String code;
        String message;

        Reply(int status, String code, String message) {
            this.status = status;
            this.code = code;
            this.message = message;
        }
    }

    /** 2024-01-01T00:00:00Z, the publishedAt of every notice. */
    static final long PUBLISHED_AT = 1704067200000L;

    final List<Zone> zones = new ArrayList<Zone>();

    /** Key: region code + "/" + time zone, e.g. "440/+0900". Each list holds one notice. */
    final Map<String, List<Notice>> notices = new LinkedHashMap<String, List<Notice>>();

    BackendData() {
        // "New sounds have arrived." in Japanese.
        add("+0900", "Asia/Tokyo", "Tokyo", new String[] {"440", "441"}, "ja",
                "\u65b0\u3057\u3044\u30b5\u30a6\u30f3\u30c9\u304c\u5c4a\u304d\u307e\u3057\u305f\u3002");
        // "New sounds are online." in Chinese.
        add("+0800", "Asia/Taipei", "Taipei / Hong Kong", new String[] {"466", "454"}, "zh",
                "\u65b0\u7684\u58f0\u97f3\u5df2\u4e0a\u7ebf\u3002");
        add("+0100", "Europe/Paris", "Paris", new String[] {"208"}, "fr",
                "De nouveaux sons sont disponibles.");
        add("-0500", "America/New_York", "New York", new String[] {"310", "311"}, "es",
                "Hay nuevos sonidos disponibles.");
        // The second New York region's notice is published in Spanish alone.
        notices.get("311/-0500").get(0).item.remove(0);
    }

    /** Adds a zone and one notice, in English and one more language, for each of its regions. */
    private void add(String timeZone, String timeZoneName, String label, String[] regionCodes,
                     String language, String localMessage) {
        Zone zone = new Zone();
        zone.timeZone = timeZone;
        zone.timeZoneName = timeZoneName;
        zone.label = label;
        zone.regionCode = regionCodes;
        zones.add(zone);

        for (String region : regionCodes) {
            Notice notice = new Notice();
            notice.id = notices.size() + 1;
            notice.publishedAt = PUBLISHED_AT;
            notice.item.add(message(notice.id, "en", "New sounds are ready for " + label + "."));
            notice.item.add(message(notice.id, language, localMessage));
            List<Notice> list = new ArrayList<Notice>();
            list.add(notice);
            notices.put(region + "/" + timeZone, list);
        }
    }

    private static Message message(int id, String language, String text) {
        Message message = new Message();
        message.languageCode = language;
        message.message = text;
        message.url = "https://www.example.com/notices/" + id + "?lang=" + language;
        return message;
    }

    /** The notices for a region code and time zone; an unknown pair gives an empty list. */
    List<Notice> noticesFor(String region, String timeZone) {
        List<Notice> list = notices.get(region + "/" + timeZone);
        return list != null ? list : new ArrayList<Notice>();
    }

    /**
     * A zip holding exactly the given names, each a placeholder sound of a few bytes. Every folder
     * gets a directory entry (e.g. "BASS/") before its first file, because the app's extraction
     * needs the folder to exist before it writes a file into it.
     */
    static byte[] archive(String[] names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        Set<String> folders = new HashSet<String>();
        for (String name : names) {
            for (int slash = name.indexOf('/'); slash > 0; slash = name.indexOf('/', slash + 1)) {
                String folder = name.substring(0, slash + 1);
                if (folders.add(folder)) {
                    zip.putNextEntry(new ZipEntry(folder));
                    zip.closeEntry();
                }
            }
            zip.putNextEntry(new ZipEntry(name));
            zip.write(("OggS placeholder " + name).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }
}
