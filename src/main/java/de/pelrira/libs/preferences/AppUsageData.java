package de.pelrira.libs.preferences;

/**
 * Plain holder written and read by PelriraPreference; counters hold NOT_SET (-1) when nothing
 * has been stored.
 */
public class AppUsageData {
 
 public static final int NOT_SET = -1;
 
 public int usageCounter;
 
 public boolean userRequestedForFeedback;
 public int userRequestedReminderAtCounter;
 public int userActivatedFeedbackAtCounter;

}
