package de.pelrira.view.tankstelle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.libs.serverConnection.Server;
import de.pelrira.libs.session.Session;
import de.pelrira.model.tankstelle.Favoriten;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.TankstelleListe;
import de.pelrira.model.tankstelle.ZuletztAngeschaut;
import de.pelrira.model.tankstelle.serverConnection.TankstelleLoader;
import de.pelrira.view.basic.ActionBarTransparentHelper;

import java.net.URL;

/**
 * Shows one station. Started from within the app, it receives the station as the SELECTED_T extra;
 * opened from a link, it receives only TANKSTELLE_ID and loads the station from the server.
 */
public class TankstelleDetailActionBarActivity extends Activity {
	private static String TAG = TankstelleDetailActionBarActivity.class.getSimpleName();
	private ShareActionProvider provider;
	private Session session;
	private Tankstelle tankstelle;
	private Favoriten favoriten;
	private String tankstelleId;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarTransparentHelper.setTransparent(this);
		Log.i(TAG, "onCreate");
		/* Detail Activity mit ActionBar. */ 
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		 /*
         * Wenn die Activity gestartet wird, um einen Link zu behandeln, gibt es den Extra TANKSTELLE_ID, aber
         * keinen Extra SELECTED_T im Bundle.
         * Wenn die View durch die Anwendung gestartet wird, gibt es den Extra SELECTED_T im Bundle.
         */
		// Without extras neither the id nor the station is set, so the title, the loader and the
		// last-visited entry are all skipped.
		Bundle bundle = getIntent().getExtras();
        if( bundle != null ) {
        	tankstelleId = bundle.getString("TANKSTELLE_ID");
			
			/*
             * TANKSTELLE WURDE HIER GEFUELLT WENN DIESE NICHT DURCH EINE DEEPLINK SONDERN DURCH DIE ANWENDUNG KOMMT
			 */
			tankstelle = (Tankstelle)bundle.get("SELECTED_T"); 
		} else {
			Log.e(TAG, "bundle ist null");
		}
		if( tankstelle != null ) {
			String title = tankstelle.getNameMitMarke();
			getActionBar().setTitle(title);
		}
		favoriten = new Favoriten(this);
		favoriten.load();
		session = new Session(this, new Session.CallBackSessionCheck() {
			@Override
			public void onSessionCallBack() {
				if( tankstelle == null ) {
					Log.e(TAG, "onSessionCallBack start: tankstelle null.");
				}
			}
			
		});
		// The session is validated only on a fresh start, not when the activity is recreated from
		// saved state.
		if( savedInstanceState == null ) {
			session.validate();
		} 
		if( tankstelle == null ) 
			Log.e(TAG, "onCreate : tankstelle konnte nicht im Bundle gefunden werden.");
		/* installiere die View */
		if( tankstelleId != null && tankstelle == null ) {		
			// The deeplink layout stays up while the station loads. The detail layout replaces it
			// once the loader calls back.
			setContentView(R.layout.activity_tankstelle_detail_deeplink);
			initializeTankstelleLoader(tankstelleId);				
		} else if( tankstelle != null ){
            // The detail fragment reads the station when it is created, so its layout comes only
            // once the station is known.
            setContentView(R.layout.activity_tankstelle_detail);
            // Only a station passed in by the app is recorded as last visited. A station loaded
            // through the link is not added here.
            lastVisited = new ZuletztAngeschaut(this);
            lastVisited.load();
            lastVisited.add(tankstelle.getId(),tankstelle.getNameUndAdresseEinzeilig());
            lastVisited.save();
        }
		if( tankstelle == null ) {
			Log.e(TAG, "onSessionCallBack end: tankstelle null.");
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}


    private ZuletztAngeschaut lastVisited;

	private void initializeTankstelleLoader(String tankstelleId) {
		Log.i(TAG, "initializeTankstelleLoader called.");
		TankstelleLoader loader = new TankstelleLoader(new TankstelleLoader.CallBackExecutableTankstellen() {
			@Override
			public void onCallBackTankstellenLoaded(TankstelleListe liste) {
				// Only the first entry of the loaded list is used as the station; an empty result
				// finishes this activity.
				if( liste.getListe().isEmpty() ) {
					finish();
					return;
				}
				tankstelle = liste.getListe().get(0);
				getIntent().putExtra("SELECTED_T", tankstelle);
				getActionBar().setTitle(tankstelle.getNameMitMarke());
                setContentView(R.layout.activity_tankstelle_detail);
                // The menu was built before the station was known; build it again for it.
                invalidateOptionsMenu();
			}
		});
		try {
			String sorte = PelriraPreference.getSpritart(this);
			// The request is keyed by session id, station id and the chosen fuel type. Any
			// exception while building or starting it is printed and finishes this activity.
			URL dataSource = new URL(Server.getUrlFavoritenListe(session.getId(), tankstelleId, sorte));
			loader.execute(dataSource);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}


    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "onCreateOptionsMenu");
        boolean result;
        try {
		    MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.tankstelle, menu);
		    // Falls back to the SELECTED_T extra while the field is still unset.
		    Tankstelle t = (tankstelle == null ? (Tankstelle)getIntent().getExtras().get("SELECTED_T") : tankstelle);
		    Favoriten f = favoriten;
		    if( f == null ) {
		        f = new Favoriten(this);
		        f.load();
		    }

		    MenuItem item = menu.findItem(R.id.menu_favorit);
		    if( t == null )
			    Log.e(TAG, "onCreateOptionsMenu : Tankstelle null");
		    // A null station always shows the favourite icon as off.
		    if( t != null && f.contains(t.getId()) )
		    	item.setIcon(R.drawable.ic_favorit_on);
		    else
		    	item.setIcon(R.drawable.ic_favorit_off);
		    MenuItem menuItem = menu.findItem(R.id.menu_share);
		    // Without a provider the share item gets no intent.
		    provider = (ShareActionProvider) menuItem.getActionProvider();
		    if( provider != null ) 
			    initShare();
		    else
			    Log.e(TAG, "ShareActionProvider ist NULL");
        } catch(Exception e){
            Log.e(TAG,e.toString());
        }
		result = super.onCreateOptionsMenu(menu);
        Log.i(TAG,"result = "+ result);
		return result;
	} 
	
	public void initShare() {
		// The shared text is only the server's share URL for the station id.
		Tankstelle t = (tankstelle != null ? tankstelle : (Tankstelle) getIntent().getExtras().get("SELECTED_T") );
		String urlTarget = Server.getShareTankstelleUrlWithCacheToken(t.getId());
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
		intent.setType("text/plain"); 
		intent.putExtra(android.content.Intent.EXTRA_TEXT,
				urlTarget);
		this.provider.setShareIntent(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId(); 
		// Navigate and favourite wait for the station while a linked one still loads.
		if( itemId == R.id.menu_navigate && tankstelle != null ) {
					// The navigation query uses the brand label, or the name when there is no
					// label, then the one-line address, e.g. "google.navigation:q=Label, Street 1,
					// 12345 City".
					StringBuilder buffer = new StringBuilder("google.navigation:q=");
					if( tankstelle.getMarkeLabel() == null )
						buffer.append(tankstelle.getName());
					else
						buffer.append(tankstelle.getMarkeLabel());
					buffer.append(", ").append(tankstelle.getAdresseEinzeilig());
					String target = buffer.toString();
				    Intent targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
				    startActivity(targetIntent);
		} else if( itemId == R.id.menu_favorit && tankstelle != null ) {
			if( favoriten.contains(tankstelle.getId()) ){
				favoriten.remove(tankstelle.getId());
				item.setIcon(R.drawable.ic_favorit_off);
				Toast.makeText(this, tankstelle.getName() + " ist jetzt kein Favorit mehr.", Toast.LENGTH_LONG).show();
			} else {
				favoriten.add(tankstelle.getId(),tankstelle.getNameUndAdresseEinzeilig());
				item.setIcon(R.drawable.ic_favorit_on);
				Toast.makeText(this, tankstelle.getName() + " ist jetzt eine Deiner Favoriten.", Toast.LENGTH_LONG).show();
			}
			favoriten.save();
		} else if( itemId == android.R.id.home ) {
			setResult(RESULT_CANCELED);
            finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			Log.e(TAG, "item not handled : "+ item.getItemId());
		}
		// Every item reports itself as handled, including unknown ones.
		return true;
	}

}
