/*
 * Fetches a client id on an AsyncTask background thread and hands it to a callback. doInBackground
 * reads one JSON object through loadSimple and takes its "id" field. onPostExecute then passes
 * that string to the caller's onCallBack.
 */
package de.pelrira.libs.serverConnection;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Klasse zum Laden der ClientID vom Server
 * work with String
 */
public class ClientIdLoader extends DoJson<URL, Void, String>{

    private static final String TAG = ClientIdLoader.class.getSimpleName();
    private ServerConnectionCallBack myCaller;

    /**
     * Konstruktor
     * @param callerTask - CallerTask wird nach ausführung gecallet
     */
    public ClientIdLoader(ServerConnectionCallBack callerTask) {
        this.myCaller = callerTask;
    }

    protected void execute(URL dataSource) {
        super.execute(dataSource);
    }

    @Override
    protected String doInBackground(URL... params) {
        // This fallback is returned when the download or parse yields null, when "id" is absent,
        // or when reading it throws a JSONException.
        String clientId = "[not_defined]";

        JSONObject data = loadSimple(params);
        if(data != null && data.has("id")) {
            try {
                clientId = (String) data.get("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return clientId;
    }

    /**
     * native Methode Post ausführung
     */
    @Override
    protected void onPostExecute(String clientId) {
        // The caller gets a string in every case, possibly the fallback, never null from this
        // method.
        myCaller.onCallBack(clientId);
    }

}
