package de.pelrira.libs.serverConnection;

/**
 * Implementieren
 * rufe im Task. native Methode onPostExecute :
 * myCaller.onCallBack(params);
 */
public interface ServerConnectionCallBack {
    /**
     * Gets the task's result on the UI thread. Implementers cast params to the loader's result
     * type: a String from ClientIdLoader, a SessionData from SessionLoader.
     */
    abstract void onCallBack(Object params);
}
