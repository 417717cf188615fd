/*
 * Carries loaded push descriptions and time zone infos, or an error; hasError only tests error for
 * null.
 */
package net.velnebex.sleep.mujitosleep.api;

import java.util.List;

public class InfoLoaderResponse {
    public List<PushDescription> pushDescriptions;
    public List<TimeZoneInfo> timeZoneInfos;
    public Exception error;
    public boolean hasError() {
        return error != null;
    }
}
