/*
 * Reads and writes the app's settings and usage counters in the default SharedPreferences of the
 * given Context, through static helpers keyed by the KEY_ constants. Typed private getters supply
 * a fallback when a key is absent, and public accessors add defaults on top. getPrefData and
 * getAppUsageData gather several keys into PreferenceData and AppUsageData objects, and
 * setAppUsageData writes the latter back. Every setter opens its own editor and commits it
 * synchronously, so several writes mean several commits.
 */
package de.pelrira.libs.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class PelriraPreference  {
	
	private static final String TAG = PelriraPreference.class.getSimpleName();

    /**
     * Every read and write goes through this, so all keys share the Context's default preferences
     * file.
     */
    private static SharedPreferences getPref(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
    
    /**
     * Fallback used by getIntPref when the key has no stored int.
     */
    public static final int VALUE_INT_NOT_SET = -1;

    // app key
    public static final String KEY_CLIENT_ID = "clientId";
    public static final String KEY_SESSION = "sessionId";

    // input 
    public static final String KEY_TANKMENGE = "tankmenge";
    public static final String KEY_SORTE = "spritart";
    public static final String KEY_SORTIERUNG = "sortierung";

    public static final String VALUE_SORT_TYPE_PRICE = "PRICE";
    public static final String VALUE_SORT_TYPE_DISTANCE = "DISTANCE";

    public static final String KEY_VERGLEICH = "vergleich";

    public static final String VALUE_VERGLEICH_CHEAPEST = "CHEAPEST";
    public static final String VALUE_VERGLEICH_NEAREST = "NEAREST";
    public static final String VALUE_VERGLEICH_EXPLICIT = "EXPLICIT";
    public static final String VALUE_VERGLEICH_EXPLICIT_NONE = "NONE";
    

    public static final String KEY_VERGLEICH_FAVORIT = "vergleichFavorit";

    public static final String KEY_UMKREIS_RADIUS = "umkreisRadius";

    public static final String KEY_VERBRAUCH = "verbrauch";
         
    // search result limit
    public static final String KEY_SUCHERGEBNIS_LIMIT = "suchergebnisLimit";
    
    
    // user usage counter preference
    public static final String KEY_USAGE_COUNTER = "usage_counter";
    public static final String KEY_USAGE_FEEDBACK_AT_COUNTER = "usage_feedback_at_counter";
    // requested
    public static final String KEY_USAGE_REQ_NOTIFY = "usage_requested_notify";
    public static final String KEY_USAGE_REQUEST_AT_COUNTER = "usage_req_at_counter";
    
    
    public static final String DEFAULT_SORTIERUNG = VALUE_SORT_TYPE_DISTANCE;
    public static final String DEFAULT_SORTE = "E5";
    public static final int DEFAULT_UMKREIS = 50;
    public static final int DEFAULT_MAX_ERGEBNIS = 50;
    
    /**
     * Reads each field with its own lookup; string fields with no stored value and no default,
     * such as clientId or vergleich, stay null.
     */
    public static PreferenceData getPrefData(final Context context) {
		PreferenceData prefData = new PreferenceData();
		prefData.clientId = PelriraPreference.getClientId(context);
		prefData.sessionId = PelriraPreference.getSessionId(context);
		prefData.sortierung = PelriraPreference.getSortierung(context);
		prefData.spritart = PelriraPreference.getSpritart(context);
		// Tankmenge is stored as an int, with 0 here as the fallback, then widened to the double
		// field.
		prefData.tankmenge = getTankmenge(context, 0);
		prefData.umkreisRadius = PelriraPreference.getUmkreisRadius(context);
		prefData.verbrauch = PelriraPreference.getVerbrauch(context);
		prefData.vergleich = PelriraPreference.getVergleich(context);
		prefData.vergleichFavorit = PelriraPreference.getVergleichFavorit(context);		
		
		return prefData;
	}
	
	public static AppUsageData getAppUsageData(final Context context) {
		AppUsageData data = new AppUsageData();
		data.usageCounter =  getPref(context, KEY_USAGE_COUNTER, AppUsageData.NOT_SET);
		// A missing flag reads as true, so a fresh install starts with the reminder flag set while
		// the counters read NOT_SET.
		data.userRequestedForFeedback = getBooleanPref(context, KEY_USAGE_REQ_NOTIFY, true);
		data.userRequestedReminderAtCounter = getPref(context, KEY_USAGE_REQUEST_AT_COUNTER, AppUsageData.NOT_SET);
		data.userActivatedFeedbackAtCounter = getPref(context, KEY_USAGE_FEEDBACK_AT_COUNTER, AppUsageData.NOT_SET);
		
		return data;
	}
	
	
	/**
	 * Each field is committed separately, so if one write fails, the keys before it are already
	 * stored. The keys match those read by getAppUsageData, so the two round-trip.
	 */
	public static void setAppUsageData(final Context context, AppUsageData appUsageData) {
		setPref(context, KEY_USAGE_COUNTER, appUsageData.usageCounter);
		setPref(context, KEY_USAGE_REQUEST_AT_COUNTER, appUsageData.userRequestedReminderAtCounter);
		setBooleanPref(context, KEY_USAGE_REQ_NOTIFY, appUsageData.userRequestedForFeedback);
		setPref(context, KEY_USAGE_FEEDBACK_AT_COUNTER, appUsageData.userActivatedFeedbackAtCounter);
	}
	
	/**
	 * Returns null when the key is absent; callers that need a fallback check for null.
	 */
	private static String getPref(final Context context, String key) {
		SharedPreferences pref = getPref(context);
		String value = pref.getString(key, null);
		return value;
	}
	
	/**
	 * SharedPreferences.getInt throws ClassCastException when the key holds a non-int value, so
	 * each key must always be written with the same type.
	 */
	private static int getPref(final Context context, String key, int defaultValue) {
		SharedPreferences pref = getPref(context);
		return pref.getInt(key, defaultValue);
	}
	
	private static boolean getBooleanPref(final Context context, String key, boolean defaultValue) {
		SharedPreferences pref = getPref(context);
		return pref.getBoolean(key, defaultValue);
	}
	
	private static int getIntPref(final Context context, String key) {
		return getPref(context, key, VALUE_INT_NOT_SET);
	}
	
	public static String getClientId(final Context context) {
		SharedPreferences pref = getPref(context);
		String clientId = pref.getString(KEY_CLIENT_ID, null);
		
		return clientId;
	}

	public static String getSessionId(final Context context) {
		return getPref(context, KEY_SESSION);
	}
	
	private static void setPref(final Context context, String key, String value) {
		SharedPreferences.Editor prefEditor = getPref(context).edit();
		prefEditor.putString(key, value);
		// commit writes to disk synchronously on the calling thread; its boolean result is not
		// checked.
		prefEditor.commit();
	}

	private static void setPref(final Context context, String key, int value) {
		SharedPreferences.Editor prefEditor = getPref(context).edit();
		prefEditor.putInt(key, value);
		prefEditor.commit();
	}
	
	private static void setPref(final Context context, String key, long value) {
		SharedPreferences.Editor prefEditor = getPref(context).edit();
		prefEditor.putLong(key, value);
		prefEditor.commit();
	}
	
	private static void setBooleanPref(final Context context, String key, boolean value) {
		SharedPreferences.Editor prefEditor = getPref(context).edit();
		prefEditor.putBoolean(key, value);
		prefEditor.commit();
	}

	public static void setClientId(final Context context, String value) {
		setPref(context, KEY_CLIENT_ID, value);
	}

	/**
	 * Session and client ids are stored as strings and read back as null until set.
	 */
	public static void setSessionId(final Context context, String value) {
		setPref(context, KEY_SESSION, value);
	}

    /**
     * Falls back to DEFAULT_SORTIERUNG, the distance sort, when nothing is stored; getSpritart
     * does the same with DEFAULT_SORTE.
     */
    public static String getSortierung(final Context context) {
		String sort = getPref(context, KEY_SORTIERUNG);
		if (sort == null) {
			// default value
			sort = DEFAULT_SORTIERUNG;
		}
		return sort;
	}
    
    public static String getSpritart(final Context context) {
		String spritart = getPref(context, KEY_SORTE);
		if (spritart == null) {
			// default value
			spritart = DEFAULT_SORTE;
		}

		Log.i(TAG, "spritart = " + spritart);

		return spritart;
	}

	public static void setSpritart(final Context context, String value) {
		setPref(context, KEY_SORTE, value);
	}

	/**
	 * Reads as DEFAULT_UMKREIS, 50, when the key is absent.
	 */
	public static int getUmkreisRadius(final Context context) {
		return getPref(context, KEY_UMKREIS_RADIUS, DEFAULT_UMKREIS);
	}


	/**
	 * @return stored value, or VALUE_INT_NOT_SET if none is stored
	 */
	public static int getVerbrauch(final Context context) {
		return getIntPref(context, KEY_VERBRAUCH);
	}

	/**
	 * Returns null when no comparison mode is stored; no default applies.
	 */
	public static String getVergleich(final Context context) {
		return getPref(context, KEY_VERGLEICH);
	}

	/**
	 * The caller chooses the fallback; getPrefData passes 0.
	 */
	public static int getTankmenge(final Context context, final int defaultAmount) {
		return getPref(context, KEY_TANKMENGE, defaultAmount);
	}
	
	public static String getVergleichFavorit(final Context context) {
		return getPref(context, KEY_VERGLEICH_FAVORIT);
	}

	/**
	 * Falls back to DEFAULT_MAX_ERGEBNIS, 50, when the key is absent.
	 */
	public static int getSuchergebnisLimit(final Context context) {
		return getPref(context, KEY_SUCHERGEBNIS_LIMIT, DEFAULT_MAX_ERGEBNIS);
	
	}
   
}
