/*
 * Decides when to ask the user for feedback, from usage counters kept in an AppUsageData and the
 * app's first-install time. The first constructor loads both from preferences, and the setters
 * change only the in-memory data until saveData writes it back. isTimeForFeedback is true while no
 * feedback has been recorded and either the first prompt is due (counter still NOT_SET and more
 * than a day since install) or a reminder is due (more than three usages since setReminder(true)).
 */
package de.pelrira.libs.preferences;

import android.content.Context;
import android.util.Log;

import de.pelrira.libs.PelriraApplication;

public class AppUsage {
  
 /** time period - one day */
 public static final long MINIMUM_MILLIES_PAST = 1 * 24 * 3600 * 1000;
 /** number of app usages */ 
 public static final int MINIMUM_APP_USAGES_PAST = 3;
 public static final int NOT_SET = -1;
 
 private static String TAG = AppUsage.class.getSimpleName();
 
 private AppUsageData appUsageData;
 
 private Context context;
 
 private long firstInstallTime = NOT_SET;
 
 /**
  * Loads the stored counters through PelriraPreference and the install time through
  * PelriraApplication.
  */
 public AppUsage(Context context) {
  this.context = context;
  appUsageData = PelriraPreference.getAppUsageData(context);
  firstInstallTime = PelriraApplication.getFirstInstallTime(context);
 }
 
 /**
  * Takes the data and install time directly, without reading preferences.
  */
 public AppUsage(Context context,AppUsageData data, long firstInstallTime){
  this.context = context;
  this.appUsageData = data;
  this.firstInstallTime = firstInstallTime;
 }

 
 // AppUsageData
 
 // delegado
 public boolean isUserRequestedForFeedback() {
  return appUsageData.userRequestedForFeedback;
 }
 public void setUserRequestedForFeedback(boolean userRequestedForFeedback) {
  appUsageData.userRequestedForFeedback = userRequestedForFeedback;
 }
 public int getUserActivatedFeedbackAtCounter() {
  return appUsageData.userActivatedFeedbackAtCounter;
 }
 public int getUsageCounter() {
  return appUsageData.usageCounter;
 }
 /**
  * Callers supply the new value; nothing here increments the counter, and it is not persisted
  * until saveData.
  */
 public void setUsageCounter(int usageCounter) {
  appUsageData.usageCounter = usageCounter;
  Log.d(TAG, "AppUsage increased to " + usageCounter);
 }
  
 
 /**
  * Reads the same flag as isUserRequestedForFeedback, which setReminder sets.
  */
 public boolean isReminderActive() {
  return appUsageData.userRequestedForFeedback;
 }

 public boolean isFeedbackDone() {
  return appUsageData.userActivatedFeedbackAtCounter != NOT_SET;
 }
 
 /**
  * true records the current usageCounter as the reminder counter, from which the follow-up
  * reminder counts; false resets it to NOT_SET.
  */
 public void setReminder(boolean isActive) {
  appUsageData.userRequestedForFeedback = isActive;
  appUsageData.userRequestedReminderAtCounter = 
   (isActive ? appUsageData.usageCounter : NOT_SET); 
 }
 
 private long getFirstInstallTime() {
  return firstInstallTime;
 }
 
 public void setFirstInstallTime(long firstInstallTime) {
  this.firstInstallTime = firstInstallTime;
 }
 
 public boolean isMinimumTimePassedSinceFirstInstallation()  {
  boolean isMinTimePassed = false;// Fehler Sicher
  long actualTimeInMillis = System.currentTimeMillis();
  
  // Elapsed milliseconds measured against System.currentTimeMillis; while firstInstallTime is
  // still NOT_SET the difference is now plus one, which exceeds one day.
  long timePassed = actualTimeInMillis - getFirstInstallTime(); 
  Log.i(TAG, "timePassed = " + timePassed + " > " + MINIMUM_MILLIES_PAST + " MINIMUM_MILLIES_PAST");
  isMinTimePassed = (actualTimeInMillis - getFirstInstallTime()) > MINIMUM_MILLIES_PAST; 
  Log.i(TAG, " isMinTimePassed = " + isMinTimePassed);
  
  
  return isMinTimePassed;
 }

 
 
 private boolean isTimeForFirstFeedback() {
  // lancar feedback apenas uma vez
  boolean isNeverUsed =
   appUsageData.usageCounter == NOT_SET;
  boolean isEnoughTimePassed =
   isMinimumTimePassedSinceFirstInstallation();

  Log.i(TAG, "isNeverUsed=" + isNeverUsed + " isEnoughTimePassed=" + isEnoughTimePassed);
  return isNeverUsed && isEnoughTimePassed;
 }
 
 
 private boolean isTimeForFollowUpFeedback() {
  // tem que ter uma lembranca anterior e
  // o usuario tem que usar o app por algum tempo

  Log.d(TAG, "isReminderActive() = " +String.valueOf(isReminderActive()));
  
  Log.d(TAG, "isReminderActive() = " + 
   String.valueOf( (appUsageData.usageCounter - appUsageData.userRequestedReminderAtCounter) > MINIMUM_APP_USAGES_PAST ) );
  
  // Example: a reminder set at counter 2 becomes due at counter 6, since 6 - 2 = 4 > 3; at counter
  // 5 the gap of 3 is not enough. The NOT_SET check excludes the never-used state.
  return (isReminderActive() && appUsageData.usageCounter != NOT_SET
   && (appUsageData.usageCounter - appUsageData.userRequestedReminderAtCounter) > MINIMUM_APP_USAGES_PAST);
 }
 

 
 public boolean isTimeForFeedback() {
  
  boolean feedbackCounterNotSet = (appUsageData.userActivatedFeedbackAtCounter == NOT_SET);
 
  // Both checks run before the results are combined, so each one is logged.
  boolean firstFeedback = isTimeForFirstFeedback();
  boolean followUp = isTimeForFollowUpFeedback();

  Log.d(TAG,"feedbackCounterNotSet=" + feedbackCounterNotSet + " firstFeedback=" + firstFeedback  + " followUp=" + followUp);
  return feedbackCounterNotSet && (firstFeedback || followUp); 
 }
 
 /**
  * Writes all four fields back to preferences; the install time is not saved here.
  */
 public void saveData() {
  PelriraPreference.setAppUsageData(this.context, appUsageData);
 }
 
}
