package de.pelrira.libs.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import de.pelrira.libs.R;
import de.pelrira.libs.preferences.AppUsage;
import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.libs.serverConnection.ClientIdLoader;
import de.pelrira.libs.serverConnection.Server;
import de.pelrira.libs.serverConnection.ServerConnectionCallBack;
import de.pelrira.libs.serverConnection.SessionLoader;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Session integriert verschiedene Aufgaben, die um die SessionId herum gruppiert sind in einer Klasse. <br>
 * ClientID beim Server holen, SessionID holen & speichern, Validität der SessionID prüfen,
 * ggf. neue SessionID holen ...
 * 
 * Die CallBackSession {@link #cbSession} wird am Ende der Aktionen aufgerufen.
 * 
 * die Methode getNewSessionId() startet einen Prozess, bei dem als Ergebnis eine neue
 * SessionId beim Server geholt wird und zusätzlich abhängig von einem evtl. Fehler vom Server
 * das SessionRefresh-Dialog-Fenster angezeigt wird.
 * 
 */

public class Session extends AlertDialog {
	private static final String TAG = Session.class.getSimpleName();
	/**
	 * The dialog id handed to activity.showDialog; onCreateDialog builds a dialog only for this
	 * value and returns null for any other.
	 */
	public static final int ALERT_DIALOG_ID = -999;
	private SessionData sessionData = null;
	private CallBackSessionCheck cbSession = null;

	private Context context = null;
	private Activity activity = null;
	private String mySessionId;
	private boolean isNewSession;
	private AppUsage appUsage;
	boolean isTimeForFeedback;


	private Class<?> dialogClass;

	public Session(Activity activity, CallBackSessionCheck cbSession) {
		super(activity);
		this.cbSession = cbSession;
		this.context = activity;
		this.activity = activity;
		// Read once here from the preferences and may be null. Later changes reach the preferences
		// only through the server callback or removeId.
		this.mySessionId = PelriraPreference.getSessionId(context);
		isNewSession = false;
	}

	// Session holen:
	// -------------------------------------------

	/**
	 * Erzeugt eine URL, die die Abfrage an den Server schickt, um eine ClientID ausgehändigt zu
	 * bekommen. Das Ergebnis holt sich die Klasse selbst ab.
	 * 
	 */
	private void getClientIdFromServer() {

		URL urlServer;
		try {
			urlServer = new URL(Server.getClientId());
			ClientIdLoader clientIdLoader = new ClientIdLoader(new ServerConnectionCallBack() {
				/**
				 * Wird nach dem Erhalt der ClientId aufgerufen, speichert sie in der
				 * {@link PelriraPreference} und fordert eine neue SessionId an.
				 */
				@Override
				public void onCallBack(Object result) {
					String clientId = (String) result;
					PelriraPreference.setClientId(context, clientId);
					getNewSessionId(clientId);
				}
			});
			clientIdLoader.execute(urlServer);
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Falls bereits eine ClientId existiert, wird sie benutzt, sonst wird eine
	 * ClientId vom Server angefordert.
	 * 
	 * @return die gespeicherte ClientId oder null, falls sie erst vom Server geholt wird
	 */
	private String getOrCreateClientId() {
		// A null result means the request has only been started. The ClientIdLoader callback then
		// calls getNewSessionId(clientId) itself, so the caller must not request a session as
		// well.
		String currentClientId = PelriraPreference.getClientId(context);
		if (currentClientId == null) {
			getClientIdFromServer();
		}
		return currentClientId;
	}

	/**
	 * Liefert eine NewSessionId durch die clientId.
	 * 
	 */
	public void getNewSessionId() {
		// Set before the request goes out. A validate() call before the reply resets it, and the
		// reply's id is then not stored.
		isNewSession = true;
		String clientId = getOrCreateClientId();
		if (clientId != null) {
			getNewSessionId(clientId);
		}

		// Runs straight away and does not wait for the server reply.
		handleAppUsage();
	}

	private void handleAppUsage() {
		// The usage counter goes up only once per Session instance. Later calls reuse the cached
		// isTimeForFeedback, so while it is true the reminder shows again on every call.
		if (appUsage == null) {
			appUsage = new AppUsage(activity);
			isTimeForFeedback = appUsage.isTimeForFeedback();
			appUsage.setUsageCounter(appUsage.getUsageCounter() + 1);
			appUsage.saveData();
			
			Log.d(TAG,"new usage new counter = " + appUsage.getUsageCounter());
		}

		Log.d(TAG,"appUsage.isTimeForFeedback() = " + isTimeForFeedback);
		if (isTimeForFeedback) {
			AlertDialog reminderDialog = new AlertDialog.Builder(activity)
					.setMessage(R.string.app_bewertung)
					.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
						
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							appUsage.setReminder(false);
							appUsage.saveData();
							Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
							// The market scheme opens the store listing for this app's own
							// package.
							googlePlayIntent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
							try {
								activity.startActivity(googlePlayIntent);
							}
							catch (ActivityNotFoundException e) {
								// no app store installed
								e.printStackTrace();
							}
							
						}
					})
					.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							appUsage.setReminder(true);
							appUsage.saveData();
						}
					})
					.setOnCancelListener(new AlertDialog.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							
						}
					})
					.create();
			reminderDialog.show();
			 
		}
	}
	
	/** liest die Application Version und gibt diese zurück
	 * @return version as String
	 */
	private String getVersion() {
		String version;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// This placeholder goes to the server as the version whenever the package lookup
			// fails.
			version = "[undefined]";
		}
		return version;
	}

	/**
	 * Fordert mit der clientId und der App-Version eine neue SessionId beim Server an.
	 * Bei Erfolg wird sie in der {@link PelriraPreference} gespeichert.
	 * 
	 * @param clientId
	 */
	public void getNewSessionId(String clientId) {
		isNewSession = true;
		String version = getVersion();
		URL urlServer;
		try {
			urlServer = new URL(Server.getNewSession(clientId, version));
			SessionLoader sessionLoader = new SessionLoader(new ServerConnectionCallBack() {
				/**
				 * Wird nach dem Erhalt der SessionData aufgerufen und speichert die SessionId in
				 * der {@link PelriraPreference}
				 * 
				 */
				@Override
				public void onCallBack(Object result) {
					sessionData = (SessionData) result;
					// The id is kept only if no validate() came in between and the server reported
					// no error.
					if (isNewSession && sessionData.getError() == null) {
						mySessionId = sessionData.getId();
						PelriraPreference.setSessionId(context, mySessionId);
					}
					// Shows the "session invalid" dialog before the callback runs. The callback
					// runs whether or not the session is valid.
					handleSessionCheck();
					cbSession.onSessionCallBack();

				}
			});
			sessionLoader.execute(urlServer);
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Simuliert ein SessionData-Objekt, wie wir es vom Server bekommen, mit der gespeicherten
	 * mySessionId, und ruft anschließend den CallBack auf.
	 */
	public void validate() {
		isNewSession = false;
		// Built from the stored id with checkOk true, so the session counts as valid whenever
		// mySessionId is not null. The server is not asked.
		this.sessionData = new SessionData(mySessionId);
		Log.i(TAG, "checkSession done - calling CallBack");
		cbSession.onSessionCallBack();
	}

	/**
	 * Die Session ist valid, wenn SessionData und {@link #mySessionId} vorhanden sind und
	 * entweder die IDs ohne Fehler übereinstimmen oder {@link SessionData#isCheckOk} true ist.
	 * 
	 * @return ob die mySessionId valid ist
	 */
	public boolean isSessionValid() {
		// A null mySessionId is always invalid. With checkOk true, the session is valid even if
		// the ids differ or an error is set.
		boolean isValid = sessionData != null && mySessionId != null
				&& ((sessionData.getError() == null && mySessionId.equals(sessionData.getId())) || sessionData.isCheckOk());
		return isValid;
	}

	public void removeId() {
		this.mySessionId = null;
		// Also clears the stored id, so the next Session starts with null.
		PelriraPreference.setSessionId(context, null);
	}

	/**
	 * Liefert die SessionId nur, wenn sie valid ist ({@link #isSessionValid}).
	 * 
	 * @return die mySessionId oder null
	 */
	public String getId() {
		String resultSessionId = null;
		if (isSessionValid()) {
			resultSessionId = mySessionId;
		}
		return resultSessionId;
	}

	/**
	 * überprüft per {@link #isSessionValid}, ob die Session valid ist, und zeigt sonst
	 * {@link #showAlertDialog} an.
	 * 
	 * 
	 * @return boolean isValid
	 */
	private boolean handleSessionCheck() {
		boolean isValid = isSessionValid();
		if (!isValid) {
			showAlertDialog();
		}
		return isValid;
	}

	/**
	 * Aufruf des AlertDialogs
	 */
	public void showAlertDialog() {
		// Activity.showDialog calls the activity's onCreateDialog(int). That method must pass the
		// id on to onCreateDialog(id, dialogClass) together with the target class.
		activity.showDialog(ALERT_DIALOG_ID);

	}

	// Alert Dialog:
	// -------------------------------------------

	/**
	 * CallBack, der am Ende der Session-Aktionen aufgerufen wird.
	 */
	public interface CallBackSessionCheck {
		/**
		 * Wird aufgerufen, wenn die Session zurückgesetzt wurde. Dazu zählen neue Sessions, als auch
		 * nicht mehr validierte Sessions.
		 */

		public void onSessionCallBack();
	}

	/**
	 * Erstellt für {@link #ALERT_DIALOG_ID} einen nicht abbrechbaren Dialog "Session ungültig",
	 * dessen OK-Button die übergebene dialogClass startet. Andere IDs liefern null.
	 */
	public Dialog onCreateDialog(int id, Class<?> dialogClass) {
		AlertDialog.Builder builder;
		AlertDialog alertDialog = null;

		switch (id) {
			case ALERT_DIALOG_ID:
				// Kept in a field because the OK listener reads it later, when the button is
				// clicked.
				this.dialogClass = dialogClass;
				builder = new AlertDialog.Builder(activity);
				builder.setTitle("Session ung\u00fcltig");
				builder.setMessage("Deine Sitzung ist leider abgelaufen. Bitte dr\u00fccke OK, um eine neue zu erhalten.");
				// The dialog cannot be dismissed with back; OK is the only way out.
				builder.setCancelable(false);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						final Intent dialogIntent = new Intent(context, Session.this.dialogClass);
						// CLEAR_TOP closes any activities above an existing instance of the
						// target.
						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(dialogIntent);
					}
				});
				alertDialog = builder.create();
				break;
			default:
				Log.w(TAG, "dialog ignoriert mit id = " + id);
				break;
		}
		return alertDialog;
	}
}
