package de.pelrira.libs.serverConnection;

import de.pelrira.libs.session.SessionData;

import java.net.URL;

import org.json.JSONObject;

/**
 * Klasse zum Laden der Session vom Server
 * work with SessionData
 */
public class SessionLoader extends DoJson<URL, Void, SessionData>{

    private static final String TAG = SessionLoader.class.getSimpleName();
    private ServerConnectionCallBack myCaller;

    /**
     * Konstruktor
     * @param callerTask - CallerTask wird nach ausführung gecallet
     */
    public SessionLoader(ServerConnectionCallBack callerTask) {
        this.myCaller = callerTask;
    }

    /**
     * Single-URL form of AsyncTask.execute; like any AsyncTask, an instance can be executed only
     * once.
     */
    protected void execute(URL dataSource) {
        super.execute(dataSource);
    }

    @Override
    protected SessionData doInBackground(URL... params) {
        JSONObject data = loadSimple(params);
        // data is null when loading fails, and SessionData is still constructed with it, so it
        // must cope with null.
        SessionData sessionData = new SessionData(data);

        return sessionData;
    }

    /**
     * native Methode Post ausführung
     */
    @Override
    protected void onPostExecute(SessionData sessionData) {
        // Runs on the UI thread, so the callback can update views directly.
        myCaller.onCallBack(sessionData);
    }

}
