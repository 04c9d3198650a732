/*
 * Activity for a link that opens one fuel station's detail screen. It takes the station id from
 * the incoming URI, validates a session, then loads the station from the server using the session
 * id, the station id and the preferred fuel type. It forwards the first result to
 * TankstelleDetailActionBarActivity. Control moves through callbacks: session validation starts
 * the loader, the loaded list starts the detail activity, and a cancelled detail screen closes
 * this one.
 */
package de.pelrira.app.activities.tankstelle.indexing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.libs.serverConnection.Server;
import de.pelrira.libs.session.Session;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.TankstelleListe;
import de.pelrira.model.tankstelle.serverConnection.TankstelleLoader;
import de.pelrira.view.tankstelle.TankstelleDetailActionBarActivity;

import java.net.URL;
import java.util.List;

public class TankstelleDetailDeepLink extends Activity {

	public static final String TAG = TankstelleDetailDeepLink.class.getSimpleName();

	private String tankstelleId;
	private Tankstelle tankstelle;
	private Intent detail;
	private Session session;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Uri data = this.getIntent().getData();
		// Expects the intent to carry a URI; the last path segment is the id, so a path ending in
		// /123 gives "123".
		tankstelleId = data.getLastPathSegment();
		
		
		Log.i(TAG, data.toString());		
		Log.i(TAG, tankstelleId);
		
		detail = new Intent(this, TankstelleDetailActionBarActivity.class);
		session = new Session(this, new Session.CallBackSessionCheck() {
			
			@Override
			public void onSessionCallBack() {
				initializeTankstelleLoader();
			}
		});

		// The loader runs only once the session callback fires, because the request URL needs
		// session.getId().
		session.validate();
	}

	private void initializeTankstelleLoader() {
		Log.i(TAG, "initializeTankstelleLoader called.");
		final TankstelleLoader loader = new TankstelleLoader(new TankstelleLoader.CallBackExecutableTankstellen() {
			@Override
			public void onCallBackTankstellenLoaded(TankstelleListe liste) {
				List<Tankstelle> tListe = liste.getListe();
				// An empty result closes the activity instead of opening a detail screen with no
				// station.
				if ( tListe.size() > 0 ) {
					tankstelle = tListe.get(0);
					Log.i(TAG, "Tankstelle : " + tankstelle.toString());
					detail.putExtra("SELECTED_T", tankstelle);
					startDetailActivity();
				} else {
					Log.e(TAG, "Daten der Tankstelle konnten nicht aufbereitet werden. Abbruch.");
					finish();
				}
			}
		});

		try {
			final String sorte = PelriraPreference.getSpritart(this);
			URL dataSource = new URL(Server.getUrlFavoritenListe(session.getId(), tankstelleId, sorte));
			
			loader.execute(dataSource);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startDetailActivity() {
		startActivityForResult(detail, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_CANCELED closes this activity when the detail screen returns.
		switch ( resultCode ) {
		case RESULT_CANCELED:
			this.finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
