/*
 * Base for AsyncTask subclasses that download JSON from the first given URL on the background
 * thread. load reads every line, joins them and parses a JSON array, logging read and parse times.
 * loadSimple reads only the first line and parses a JSON object. Both log and return null on any
 * exception inside their try block, so callers must check for null.
 */
package de.pelrira.libs.serverConnection;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Basis Klasse für JSON Downloads
 */
public abstract class DoJson<UrlArray, LeaveEmpty, Result>  extends AsyncTask<URL, Void, Result> {

    private static final String TAG = DoJson.class.getSimpleName();

    /**
     * Methode zum Laden und Parsen der URL
     * @param params array an URL.
     * @return Ergebnisse als Json
     */
    protected JSONArray load(URL... params) {

        // Only the first URL is used; this line sits outside the try, so an empty array throws
        // instead of returning null.
        URL url = params[0];
        JSONArray jsonArray = null;

        try {

            long timeBegin = System.nanoTime();

            Log.i(TAG, url.toString());
            URLConnection tc = url.openConnection();
            InputStream in = tc.getInputStream();
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();

            String line = br.readLine();

            while(line != null) {
                // readLine strips line terminators, so lines are joined directly, e.g. "[1," and
                // "2]" become "[1,2]".
                sb.append(line);
                line = br.readLine();
            }
            br.close();

            long timeEnd = System.nanoTime();
            long duration = timeEnd - timeBegin;
            // Integer division turns nanoseconds into whole milliseconds, e.g. 2,500,000 ns gives
            // 2 ms; the fraction is dropped before Math.round sees it.
            Log.i(TAG, "TimeLog : DoJson Core Read Time : "+ String.valueOf( Math.round(duration / 1000000)) +" ms");

            timeBegin = System.nanoTime();

            jsonArray = new JSONArray(sb.toString());

            timeEnd = System.nanoTime();
            duration = timeEnd - timeBegin;
            Log.i(TAG, "TimeLog : DoJson Core JSONArray construct Time : "+ String.valueOf( Math.round(duration / 1000000)) +" ms for "+Math.round((sb.toString().length()))+" zeichen");

        } catch (Exception e) {
            Log.e(TAG, "Json konnte nicht initialisiet werden:");
            // Some exceptions carry no message, and the stack trace then still shows at least the
            // exception type.
            if(e.getMessage()==null) {
                e.printStackTrace();
            } else {
                Log.e(TAG, e.getMessage());
            }
            jsonArray = null;
        }
        return jsonArray;
    }

    /**
     * Methode zum Laden und Parsen der URL
     * @param params array an URL.
     * @return Ergebnisse als Json
     */
    protected JSONObject loadSimple(URL... params) {
        URL url = params[0];
        JSONObject jObject = null;
        try {
            Log.i(TAG, url.toString());
            URLConnection tc = url.openConnection();
            InputStream in1 = tc.getInputStream();

            InputStreamReader ist = new InputStreamReader(in1);

            BufferedReader bufAlles = new BufferedReader(ist);

            // Only the first line is read, so a JSON object spread over several lines fails to
            // parse and the method returns null.
            String json = bufAlles.readLine();
            bufAlles.close();

            Log.d(TAG, json);
            jObject = new JSONObject(json);

        } catch (Exception e) {
            Log.e(TAG, "Json konnte nicht initialisiet werden:");
            if(e.getMessage()==null) {
                e.printStackTrace();
            } else {
                Log.e(TAG, e.getMessage());
            }
            jObject = null;
        }
        return jObject;
    }

}
