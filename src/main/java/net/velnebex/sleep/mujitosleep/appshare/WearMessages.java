package net.velnebex.sleep.mujitosleep.appshare;

/**
 * Message paths, built from a prefix and the enum constant's name.
 */
public final class WearMessages {

    /**
     * Paths with the "/PHONE/" prefix.
     */
    public enum PhoneMessage {
        PresetStart,
        PresetStop,
        CreateStart,
        CreatePlayStart,
        CreatePlayStop,
        AppForeground,
        AppToBackground,
        SoundStatus,
        ;

        private static String phonePrefix = "/PHONE/";

        /**
         * Example: PresetStart gives "/PHONE/PresetStart". Renaming a constant changes the path
         * sent.
         */
        public final String toPath() {
            return phonePrefix + name();
        }

        public static boolean isAction(String path) {
            return path.startsWith(phonePrefix);
        }

        public static PhoneMessage fromPath(String path) {
            // An unknown remainder makes valueOf throw IllegalArgumentException, as in WearMessage.
            return PhoneMessage.valueOf(path.replaceFirst(phonePrefix, ""));
        }
    }

    /**
     * Paths with the "/WEAR/" prefix.
     */
    public enum WearMessage {
        HeartRateMeasurement,
        SearchMobileStatus,
        ;

        private static String wearPrefix = "/WEAR/";

        public static boolean isWearPath(String path) {
            // Throws NullPointerException on a null path.
            return path.startsWith(wearPrefix);
        }

        public static WearMessage fromPath(String path) {
            // replaceFirst treats the prefix as a regex; "/WEAR/" has no metacharacters, so it
            // matches literally. Example: "/WEAR/HeartRateMeasurement" gives HeartRateMeasurement.
            // An unknown remainder makes valueOf throw IllegalArgumentException.
            String withoutPrefix = path.replaceFirst(wearPrefix, "");
            return WearMessage.valueOf(withoutPrefix);
        }
    }
}
