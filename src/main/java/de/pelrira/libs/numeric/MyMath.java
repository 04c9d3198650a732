/*
 * Rounds a number to a given count of decimal places by scaling with 10^decimals, rounding with
 * Math.round and dividing back; one overload works in float precision, the other in double.
 */
package de.pelrira.libs.numeric;

import android.util.Log;

public class MyMath {

 private static final String TAG = MyMath.class.getSimpleName();

 private static double getMultiplier(int decimals) {
  return Math.pow(10, decimals);
 }

 public static double roundTo(float number, int decimals) {
  Log.d(TAG, "input number = " + number);
  Log.d(TAG, "input decimals = " + decimals);

  // The float product is widened to double, so Math.round(double) returns a long and products
  // beyond about 2.1e9 do not clamp to Integer.MAX_VALUE.
  float multiplier = Double.valueOf(getMultiplier(decimals)).floatValue();
  Log.d(TAG, "multiplier = " + multiplier);
  long gerundet = Math.round((double) (number * multiplier));
  Log.d(TAG, "gerundet = " + gerundet);

  return Long.valueOf(gerundet).doubleValue() / multiplier;
 }

 public static double roundTo(double number, int decimals) {
  Log.d(TAG, "input number = " + number);
  Log.d(TAG, "input decimals = " + decimals);

  double multiplier = getMultiplier(decimals);
  Log.d(TAG, "multiplier = " + multiplier);
  // Math.round rounds halves toward positive infinity: 1.25 with 1 decimal gives 12.5, then 13,
  // then 1.3, while -1.25 gives -12, then -1.2.
  long gerundet = Math.round(number * multiplier);
  Log.d(TAG, "gerundet = " + gerundet);

  return Long.valueOf(gerundet).doubleValue() / multiplier;
 }

}
