package de.pelrira.model.tankstelle.serverConnection;

import org.json.JSONObject;

/**
 * helper class for JSON objects
 * Get rid of exceptions if a field delivers a null
 * 
 *
 */
public class MyJSONObjectWrapper {

	// Constants
	public static final String TAG = MyJSONObjectWrapper.class.getSimpleName();
	// private backend
	private JSONObject json;
	
	public MyJSONObjectWrapper(JSONObject json){
		setJSONObject(json);
	}
	
	/**
	 * The object must be non-null before any getter is called, because has() is called on it.
	 */
	public void setJSONObject(JSONObject json){
		this.json = json;
	}
	
	/**
	 * private method, should only be called inside class
	 * @param key
	 * @return String for key or null if key doesn't exist or an error occured
	 */
    private String getStringValueExceptionSafe(String key) {
		String value = null;
		// A missing key yields null. Errors from getString are printed and swallowed, and also
		// yield null.
		if (json.has(key)){
			try {
				value = json.getString(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return value;
	}
    
    /**
     * private method, should only be called inside class
     * @param key 
     * @return Double value for key, null if key doesn't exists or an error occured
     */
    private Double getDoubleValueExceptionSafe(String key) {
    	Double value = null;
		if (json.has(key)){
			try {
				String jsonVal = json.getString(key);
				// Empty text or "null" gives null without an exception. Other non-numeric text
				// throws NumberFormatException, which is caught and also gives null.
				if (jsonVal != null && !jsonVal.equals("") && !jsonVal.equals("null")){	// Test required because saved key valued as "null" causes an exception
					value = Double.valueOf(jsonVal);
				} 
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return value;
	}
    
    public String getStringOrNull(String key){
    	return getStringValueExceptionSafe(key);
	}
    
    public Double getDoubleOrNull(String key){
    	return getDoubleValueExceptionSafe(key);
    }
    
    /**
     * (1 == True, !1 == False)
     * @param key
     * @return true if value is set to 1
     */
    public boolean getBoolean1based(String key){
		String value = getStringOrNull(key);
		// Only the exact text "1" is true; "true", "01", a null value and a missing key are all
		// false.
		return (value != null && value.equals("1"));
	}
	
	
	
	
	
}
