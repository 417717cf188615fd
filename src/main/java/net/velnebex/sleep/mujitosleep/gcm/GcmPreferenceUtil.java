/*
 * Wraps one private SharedPreferences file that holds push-registration state. It stores the GCM
 * registration ID with the app version it was saved under, a flag for backend acceptance, and the
 * region, language, time zone and device UUID sent to the backend. Several getters save a default
 * the first time they are read, so later reads return that value even if device settings change.
 * getRegistrationId combines the ID, version and flag to decide whether registration must be
 * redone.
 */
package net.velnebex.sleep.mujitosleep.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.velnebex.sleep.mujitosleep.MainActivity;

public class GcmPreferenceUtil {
  private static final String TAG = "GcmPreferenceUtil";
  public static final String PROPERTY_REG_ID = "registration_id";
  private static final String PROPERTY_APP_VERSION = "appVersion";
  /**
   * Written through updateStoreBackend; while it is false, getRegistrationId reports no ID.
   */
  public static final String PROPERTY_STORE_BACKEND = "storeBackend";

  private final Context mContext;
  private final SharedPreferences mPrefs;

  public GcmPreferenceUtil(Context context) {
    mContext = context.getApplicationContext();
    // The file is named after MainActivity's simple name, so any code that opens that name shares
    // these keys.
    mPrefs = context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
  }
    /**
     * Gets the current app version.
     *
     * @param context
     * @return app version code
     */
    private static int getAppVersion(Context context) {
        // A lookup of the app's own package that fails is rethrown as an unchecked exception.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The SIM operator string begins with the three-digit mobile country code, so "310260" yields
     * "310". A null operator string, or one of three characters or fewer, gives null.
     */
    public String getRegionCodeFromSim() {
      TelephonyManager telManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
      String sim = telManager.getSimOperator();
      if (sim != null && sim.length() > 3) {
          return sim.substring(0, 3);
      } else {
          return null;
      }
    }

    /**
     * Retrieves the regist ID from the application's {@code SharedPreferences}.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */

    public String getRegistrationId() {
      String registrationId = mPrefs.getString(PROPERTY_REG_ID,"");

        if (registrationId.isEmpty()) {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
      int storedVersion = mPrefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // The MIN_VALUE default means an ID with no saved version never equals a positive
        // versionCode, so it counts as stale.
        int currentVersion = getAppVersion(mContext);

        boolean storeBackend = mPrefs.getBoolean(PROPERTY_STORE_BACKEND,false);

        // An ID the backend has not accepted is also reported as empty, so the caller registers
        // and sends it again.
        if (!storeBackend ||
                storedVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

  public boolean getStoreBackend() {
    return mPrefs.getBoolean(PROPERTY_STORE_BACKEND,false);
  }
    public String getStoredLanguageCode() {
        // The first read saves the current locale language; later locale changes show up only
        // after updatedLanguageCode.
        String languageCode = mPrefs.getString("languageCode", null);
        if (languageCode == null) {
            languageCode = Locale.getDefault().getLanguage();
            mPrefs.edit().putString("languageCode", languageCode).apply();
        }
        return languageCode;
    }

    public String getStoredRegistrationId() {
        return mPrefs.getString(PROPERTY_REG_ID, "");
    }

    /**
     * Null until storeRegionCode runs, and still null if null was stored because no SIM region was
     * found.
     */
    public String getStoredRegionCode() {
        String regionCode = mPrefs.getString("regionCode", null);
        return regionCode;
    }
    public String getStoredTimeZone() {
        String timeZone = mPrefs.getString("timeZone", null);
        if (timeZone == null) {
            TimeZone tz = TimeZone.getDefault();
            // The offset is taken in minutes at this instant, so daylight saving is included.
            // Example: +540 gives "+0900", -210 gives "-0330", and 0 gives "+0000".
            int time = tz.getOffset(System.currentTimeMillis()) / 60000;
            String plusminus = time  < 0 ? "-" : "+";
            time = Math.abs(time);
            timeZone = String.format("%s%02d%02d", plusminus , time / 60, (time % 60));
            mPrefs.edit().putString("timeZone", timeZone).apply();
        }else {
            // A stored value not in ±HHMM form, such as one written through storeTimeZone, is
            // replaced by the device offset and saved.
            Pattern p = Pattern.compile("^[\\+\\-][0-9]{4}$");
            Matcher m = p.matcher(timeZone);
            if(m.matches() == false) {
                TimeZone tz = TimeZone.getDefault();
                int time = tz.getOffset(System.currentTimeMillis()) / 60000;
                String plusminus = time  < 0 ? "-" : "+";
                time = Math.abs(time);
                timeZone = String.format("%s%02d%02d", plusminus , time / 60, (time % 60));
                mPrefs.edit().putString("timeZone", timeZone).apply();
               }
        }
        return timeZone;
    }

    public String getUUID() {
        String uuid = mPrefs.getString("uuid", null);
        // Generated once and persisted, so the same device key is sent with every registration
        // until the app data is cleared.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            mPrefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }



  /**
   * Sets country code.
   * Param regionCode Country code to be stored
   */

public void storeRegionCode(String regionCode) {
  // Your app's shared preferences
  final SharedPreferences.Editor editor = mPrefs.edit();
  editor.putString("regionCode", regionCode);
  // apply updates the in-memory values at once and writes to disk in the background, so a get that
  // follows sees the new value.
  editor.apply();
}

  /**
   * Stores the registration ID and the app versionCode in the application's
   * {@code SharedPreferences}.
   *
   * @param regId
   *            registration ID
   */
  public void storeRegistrationId(String regId) {
    // The versionCode is saved beside the ID so that getRegistrationId can tell when an app update
    // has made the ID stale.
    final int appVersion = getAppVersion(mContext);
    final SharedPreferences.Editor editor = mPrefs.edit();
    editor.putString(PROPERTY_REG_ID, regId);
    editor.putInt(PROPERTY_APP_VERSION, appVersion);
    editor.apply();
  }

  public void storeTimeZone(String timeZone) {
    // Your app's shared preferences
    final SharedPreferences.Editor editor = mPrefs.edit();
    editor.putString("timeZone", timeZone);
    editor.apply();
  }

  public void updateStoreBackend(boolean val) {
    mPrefs.edit().
            putBoolean(PROPERTY_STORE_BACKEND, val).
      apply();
  }
  /**
   * Unlike getStoredLanguageCode, this always overwrites the stored code with the current locale
   * language and returns it.
   */
  public String updatedLanguageCode() {
    String languageCode = Locale.getDefault().getLanguage();
    mPrefs.edit().
            putString("languageCode", languageCode).
            apply();
    return languageCode;
  }

}
