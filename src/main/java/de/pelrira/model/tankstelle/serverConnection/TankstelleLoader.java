/*
 * Loads station data from one URL on a DoJson task. doInBackground turns each JSON array entry
 * into a Tankstelle and sets its distance when a location is known. It wraps the stations in a
 * TankstelleListe, and onPostExecute passes that list to the caller's callback. setLocation has to
 * be called before the task runs for distances to be filled in.
 */
package de.pelrira.model.tankstelle.serverConnection;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import de.pelrira.libs.serverConnection.DoJson;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.TankstelleListe;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Objekt dient zur Tatsaechlichen Realisierung eines Asynction-Loaders
 * 
 * 
 */
public class TankstelleLoader extends DoJson<URL, Void, TankstelleListe> {

	// Konstanten ---------------------------------
	private static final String TAG = TankstelleLoader.class.getSimpleName();



	// Private Member -----------------------------
	/** Aktuelle Position */
	private LatLng myLocation;
	
	/**CallBackExecutable*/
	private CallBackExecutableTankstellen myCaller;
	

	// Constructor --------------------------------
	/**
	 * Standard-Constructor
	 */
	public TankstelleLoader(CallBackExecutableTankstellen pCaller){
		super();
		this.myCaller = pCaller;
	}



	// Setter -------------------------------------
	/**
	 * Setzt die aktuelle Postion
	 * 
	 * @param pLocation
	 */
	public void setLocation(LatLng pLocation) {
		// Read in doInBackground. If this is still null then, the stations keep no distance.
		this.myLocation = pLocation;
	}



	// Methods ------------------------------------
	/**
	 * Methode startet den Task
	 */
    protected void execute(URL datasource) {
        // Execute mit exakt einem Parameter!
        super.execute(new URL[]{datasource});
    }

	@Override
	protected TankstelleListe doInBackground(URL... datenQuelle) {
		
		long start = System.nanoTime();
		// check
		if (myLocation == null) {
			Log.e(TAG, "Kann keine Entfernungen setzen, myPosition ist NULL");
		}

		List<Tankstelle> tankstellenData = new ArrayList<Tankstelle>();

		JSONObject tankstelleJsonData;

		// Anfrage initialisieren
		JSONArray array = load(datenQuelle);
		
		long stop = System.nanoTime();
		// Nanoseconds divided by 1,000,000 give milliseconds; for example, 250,000,000 ns logs as
		// 250 ms.
		Log.i(TAG, "TimeLog : TankstelleLoader Json Request Time : " + String.valueOf(Math.round((stop - start) / 1000000L)) + " ms");

		// A null response still yields an empty list rather than null, so the callback always gets
		// a list.
		if (array == null) {
			Log.e(TAG, "JSON-Antwort NULL");
		} else {

			
			// Each entry has its own try, so a bad entry is skipped and the rest are still read.
			for (int k = 0; k < array.length(); k++) {
				try {

					// An entry that is not a JSONObject throws ClassCastException, and the catch
					// below skips just that entry.
					tankstelleJsonData = (JSONObject) array.get(k);
					Tankstelle tankstelle = new Tankstelle(tankstelleJsonData);
					// Entfernung setzen
					if (myLocation != null) {
						tankstelle.setEntfernung(myLocation);
					}
					tankstellenData.add(tankstelle);

				} catch (Exception e) {
					// The error is logged only when the exception has a message, but the stack
					// trace is printed either way.
					if (e.getMessage() != null) {
						Log.e(TAG, "Fehler doInBackground", e);
					}
					e.printStackTrace();
				}
			}
		}
		

	
		
		TankstelleListe liste = new TankstelleListe(tankstellenData);
		
		return liste;
}
	
	@Override
	protected void onPostExecute(TankstelleListe pTankstellenListe){
		// Runs after doInBackground and hands the finished list to the callback given to the
		// constructor.
		myCaller.onCallBackTankstellenLoaded(pTankstellenListe);
	}
	

	public interface CallBackExecutableTankstellen {

		void onCallBackTankstellenLoaded(TankstelleListe result);

	}
}
