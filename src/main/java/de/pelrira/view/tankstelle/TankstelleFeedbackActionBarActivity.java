/*
 * Shows a feedback screen for the fuel station passed in the launching intent's extras and titles
 * the action bar with its name and brand. Once the Session callback fires, a station id in the
 * extras starts a TankstelleLoader request. The first result replaces the station and is written
 * back into the intent. The menu offers navigation to the station. Up goes to the parent activity
 * carrying this intent's extras, so a reloaded station travels on. The loader is started only from
 * the session callback, because the request URL uses the session id.
 */
package de.pelrira.view.tankstelle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.libs.serverConnection.Server;
import de.pelrira.libs.session.Session;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.TankstelleListe;
import de.pelrira.model.tankstelle.serverConnection.TankstelleLoader;

import java.net.URL;

public class TankstelleFeedbackActionBarActivity extends Activity {
	private static String TAG = TankstelleFeedbackActionBarActivity.class.getSimpleName();
	private String tankstelleId;
	private Tankstelle tankstelle;
	private Session session;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Detail Activity mit ActionBar. */ 
		getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_tankstelle_feedback);
		
		Bundle bundle = getIntent().getExtras();
		// The id extra is optional; without it no reload happens and the station from the extras
		// is used as it is.
		tankstelleId = bundle.getString(EXTRA_NAME_NO_DATA_TANKSTELLE_ID);	
		tankstelle = (Tankstelle) bundle.get(EXTRA_NAME_SELECTED_TANKSTELLE);
		String title = tankstelle.getNameMitMarke();
		getActionBar().setTitle(title);
		session = new Session(this, new Session.CallBackSessionCheck() {
			@Override
			public void onSessionCallBack() {
				if( tankstelleId != null ) {
					initializeTankstelleLoader(tankstelleId);
				} 
			}
			
		});
		// This runs on every create, including recreation, so a reload can start each time the
		// activity is rebuilt.
		session.validate();
	}	
	
	private void initializeTankstelleLoader(String tankstelleId) {
		Log.i(TAG, "initializeTankstelleLoader called.");
		TankstelleLoader loader = new TankstelleLoader(new TankstelleLoader.CallBackExecutableTankstellen() {
			@Override
			public void onCallBackTankstellenLoaded(TankstelleListe liste) {
				// The first loaded entry replaces the station taken from the extras; an empty result
				// keeps that one.
				if( liste.getListe().isEmpty() ) {
					return;
				}
				tankstelle = liste.getListe().get(0);
				Log.i(TAG, "----------------------- tankstelle : ");
				Log.i(TAG, tankstelle.toString());
				Log.i(TAG, "----------------------- tankstelle ende ----- ");
				Bundle bundle = new Bundle();
				bundle.putParcelable(EXTRA_NAME_SELECTED_TANKSTELLE, tankstelle); 
				// Kept in the intent, so that up hands the reloaded station on to the details.
				getIntent().putExtras(bundle);
        	}
		});
		try {
			String sorte = PelriraPreference.getSpritart(this);
			// The URL combines the session id, the station id and the fuel type chosen in the
			// preferences; any failure is only printed, and the station from the extras stays in
			// use.
			URL dataSource = new URL(Server.getUrlFavoritenListe(session.getId(), tankstelleId, sorte));
			loader.execute(dataSource);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
    /**
     * These keys are the same strings the detail activity reads, so extras pass between both
     * screens unchanged.
     */
    public static final String EXTRA_NAME_NO_DATA_TANKSTELLE_ID = "TANKSTELLE_ID";
    public static final String EXTRA_NAME_SELECTED_TANKSTELLE = "SELECTED_T";
    public static final String EXTRA_NAME_COMPAIRED_TANKSTELLE = "COMPAIRED_T";
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.tankstelle_feedback, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if( itemId == R.id.menu_navigate ) {
			// For brand label A and address B this yields google.navigation:q=A, B, which is
			// opened by an ACTION_VIEW intent.
			String target = new StringBuilder().append("google.navigation:q=").append(tankstelle.getMarkeLabel()).append(", ").append(tankstelle.getAdresseEinzeilig()).toString();
		    Intent targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
		    startActivity(targetIntent);
		} else if( itemId == android.R.id.home ) { 
			// Goes to the parent activity rather than just finishing, with this screen's station.
			navigateUpTo(getParentActivityIntent().putExtras(getIntent()));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			Log.e(TAG, "item not handled : "+ item.getItemId());
		}
		// Every item reports handled, including unknown ones, which are only logged.
		return true;
	}	

}
