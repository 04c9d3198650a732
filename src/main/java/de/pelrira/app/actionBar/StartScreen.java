package de.pelrira.app.actionBar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.pelrira.app.R;
import de.pelrira.app.actionBar.fragments.StartScreenFragment;
import de.pelrira.app.actionBar.navigationDrawer.contentHandling.NavigationDrawerAction;
import de.pelrira.app.actionBar.navigationDrawer.contentHandling.NavigationDrawerActionFactory;
import de.pelrira.app.actionBar.navigationDrawer.contentHandling.NavigationDrawerAdapter;
import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.libs.serverConnection.Server;
import de.pelrira.libs.session.Session;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.view.basic.ActionBarTransparentHelper;
import de.pelrira.view.preferences.MyPrefsActivity;
import de.pelrira.view.tankstelle.TankstelleDetailActionBarActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Hosts the navigation drawer and swaps the selected entry's fragment into the content frame; the
 * selected index survives recreation through the saved instance state.
 */
@SuppressWarnings("deprecation")
public class StartScreen extends Activity
{

	private static final String TAG = StartScreen.class.getSimpleName();
	private CharSequence drawerTitle, actionBarTitle;

	// Navigation Drawer
	private DrawerLayout drawerLayout;
	private ListView drawerList;

	private ActionBarDrawerToggle drawerToggle;
	private ArrayList<NavigationDrawerAction> actions;
	private static final String ACTIVE_FRAGMENT = "activeFragment";
	/**
	 * Index into actions of the shown entry; it is 0 on a fresh start and is restored in onCreate
	 * before selectItem reads it.
	 */
	private int activeFragment;

	private Session session;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// create actionbar
		try
		{
			// Window features must be requested before setContentView; a late request throws
			// AndroidRuntimeException, which is only logged here so startup goes on.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			requestWindowFeature(Window.FEATURE_PROGRESS);
		} catch (AndroidRuntimeException ex)
		{
			Log.e(TAG, ex.toString());
		}

		// create transparent actionBar
		ActionBarTransparentHelper.setTransparent(this);

		// Read before selectItem runs below, so the entry shown before recreation is shown again.
		if (savedInstanceState != null)
		{
			activeFragment = savedInstanceState.getInt(ACTIVE_FRAGMENT);
		}

		// set main content view
		setContentView(R.layout.actionbar_main_fragment_layout);

		// load the navigation drawer actions
		actions = NavigationDrawerActionFactory.getActions();
		
		//initialize Titles
		this.actionBarTitle = drawerTitle = getResources().getString(R.string.app_credo);
		
		// get drawerLayout
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// shadow
		drawerLayout.setDrawerShadow(R.drawable.navigation_drawer_shadow, Gravity.START);

		// set adapter
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(new NavigationDrawerAdapter(this, actions));
		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		drawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer icon to replace 'Up' caret */
		R.string.drawer_open, /* Title of the open drawer */
		R.string.drawer_close) /* Title of the closed drawer */
		{

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view)
			{
				super.onDrawerClosed(view);
				getActionBar().setTitle(actionBarTitle);
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
				getActionBar().setTitle(drawerTitle);
			}
		};

		// sets ActionBarToggleListener
		drawerLayout.setDrawerListener(drawerToggle);

		// Shows the drawer icon in place of the Up caret; its click reaches onOptionsItemSelected,
		// where drawerToggle consumes it.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setActionBarHomeButtonTrue();


		// Needs actions, drawerList and drawerLayout, all set above.
		selectItem(activeFragment);

		this.session = new Session(this, new Session.CallBackSessionCheck()
		{
			@Override
			public void onSessionCallBack()
			{
				// The start page that shows validates again, so it takes the new id and loads.
				Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
				if (fragment instanceof StartScreenFragment && fragment.isResumed())
				{
					fragment.onResume();
				}
			}

		});
		this.session.getNewSessionId();


	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setActionBarHomeButtonTrue()
	{
		// setHomeButtonEnabled exists only from API 14 on; older versions skip the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			getActionBar().setHomeButtonEnabled(true);
		}
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Runs after the state restore, so the drawer indicator matches a drawer restored open or
		// closed.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Pass any configuration change to the drawer toggles
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/* Get selected NavigationDrawerAction of the List */
	private class DrawerItemClickListener implements ListView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			selectItem(position);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * position must be a valid index into actions. The preferences entry opens as its own activity
	 * and leaves activeFragment unchanged; every other entry replaces the content frame.
	 */
	private void selectItem(int position)
	{
		// try to get action name
		NavigationDrawerAction action = actions.get(position);
		if (action.getTargetClass() == MyPrefsActivity.class)
		{
			Intent intent = new Intent(this, action.getTargetClass());
			startActivity(intent);
		} else
		{

			activeFragment = position;
			// try to find the a fragment to replace with the content frame.
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// A fragment already registered under the entry's tag is reused with its state; only a
			// newly created one is retained and animated.
			Fragment fragment = fragmentManager.findFragmentByTag(action.getFragmentTag());
			if (fragment == null)
			{
				try
				{
					fragment = (Fragment) action.getTargetClass().newInstance();

				} catch (InstantiationException e)
				{
					e.printStackTrace();
				} catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
				fragmentTransaction.disallowAddToBackStack();
				// Keeps the fragment object across configuration changes instead of recreating it.
				fragment.setRetainInstance(true);
				fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
				
			}
			// replace the fragment with the one found/generated above.
			fragmentTransaction.replace(R.id.content_frame, fragment,action.getFragmentTag());
			fragmentTransaction.show(fragment);

			fragmentTransaction.commit();

			// highlight selected action and change title
			drawerList.setItemChecked(position, true);

			// Entries from index 3 on show their own name as title; the first three show the app
			// name.
			if (position >= 3)
			{

				int name = actions.get(position).getName();
				setTitle(getResources().getString(name));
			} else
			{
				setTitle(getResources().getString(R.string.app_name));
			}
		}

		// close drawer after selection
		drawerLayout.closeDrawer(drawerList);
	}

	/*
	 * Changes the title shown in the action bar
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		// Stored so onDrawerClosed can bring it back after the drawer title was shown.
		actionBarTitle = title;
		getActionBar().setTitle(this.actionBarTitle);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Session.showAlertDialog calls showDialog(ALERT_DIALOG_ID); its OK restarts this screen.
		return session.onCreateDialog(id, StartScreen.class);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt(ACTIVE_FRAGMENT, activeFragment);
	}



	/**
	 * This class makes the ad hoc JavaScript interface that will be called from
	 * the JavaScript in the rendered HTML.
	 */
	public class AndroidBridge
	{
		@JavascriptInterface
		public void openTankstelle(String tankstelleId)
		{
		
			Log.i(TAG, "js-callback : id = " + tankstelleId);
			Toast.makeText(StartScreen.this, tankstelleId, Toast.LENGTH_SHORT).show();
			
			// A request for the station already loaded opens its details at once; any other id is
			// fetched first.
			if (tankstelleToOpen != null
					&& String.valueOf(tankstelleToOpen.getId()).equals(tankstelleId))
			{
				startActivity();
			}
			else
			{
				// No second load starts while one runs. An AsyncTask can be executed only once, so
				// a loader that has already run is replaced first.
				if (!umkreisLoader.isLoading)
				{
					// Schau, ob der UmkreisLoader schon einmal was gemacht hat
					if (umkreisLoader.isUnused == false)
					{
						umkreisLoader = new UmkreisLoader();
					}
					URL dataSource;
					try
					{
						dataSource = new URL(Server.getUrlFavoritenListe(session.getId(),
							tankstelleId, PelriraPreference.getSpritart(StartScreen.this)));
						umkreisLoader.isLoading = true;
						umkreisLoader.isUnused = false;
						umkreisLoader.execute(dataSource);
					} catch (MalformedURLException e1)
					{
						e1.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Opens the detail screen for tankstelleToOpen, passed under the SELECTED_T extra.
	 */
	private void startActivity()
	{
		Intent intent = new Intent(this, TankstelleDetailActionBarActivity.class);
		intent.putExtra("SELECTED_T", tankstelleToOpen);
		startActivity(intent);
	}
	public volatile Tankstelle tankstelleToOpen;
	public UmkreisLoader umkreisLoader = new UmkreisLoader();
	
	/**
	 * Fetches the station list for one id and keeps the first entry in tankstelleToOpen. isUnused
	 * turns false when the bridge starts the task.
	 */
	private class UmkreisLoader extends AsyncTask<URL, Integer, Integer> {
        public volatile boolean isLoading = false;
        public volatile boolean isUnused = true;

        @Override
        protected Integer doInBackground(URL... params) {
        	int result=0;
        	try {
				ObjectMapper mapper = new ObjectMapper();
				// Parses the response as a JSON array of stations; on any parse or I/O error
				// result stays 0 and tankstelleToOpen keeps its old value.
				Tankstelle[] tankstellenArray= mapper.readValue(params[0], Tankstelle[].class);
				result=tankstellenArray.length;
				if (result>0)
				{
					tankstelleToOpen=tankstellenArray[0]; 
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
            return result;
        }

        /** The system calls this to perform work in the UI thread and delivers
          * the result from doInBackground() */
        @Override
        protected void onPostExecute(Integer result) {
        	// Runs on the UI thread, so the activity can be started from here; nothing loaded opens nothing.
        	isLoading=false;
        	if (result > 0)
            	startActivity();
        }
    }
}
