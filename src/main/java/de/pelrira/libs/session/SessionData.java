package de.pelrira.libs.session;

import org.json.JSONObject;

/**
 * Enthält die vom Server gelieferte SessionId, einen evtl. Fehler und das Ergebnis des Checks.
 */
public class SessionData {
	private static final String TAG = SessionData.class.getSimpleName();
	private boolean checkOk;

	private String id = null;
	private String error = null;

	/**
	 * Liest die Server-Antwort aus. Ist das Feld "status" gleich "1", ist
	 * {@link SessionData#isCheckOk} true, ansonsten (oder ohne Antwort vom Server) false.
	 * 
	 * @param sessionData
	 */
	public SessionData(JSONObject sessionData) {
		// No answer from the server gives no id, no error and a failed check.
		if (sessionData == null) {
			checkOk = false;
		}
		else {
			try {
				if (sessionData.has("ses_id")) {
					setId(sessionData.getString("ses_id"));
				}
				if (sessionData.has("error")) {
					error = sessionData.getString("error");
				}
				if (sessionData.has("status")) {
					String statusString = sessionData.getString("status");
					// Only the exact text "1" counts. getString also turns a numeric 1 into "1".
					if (statusString.equals("1")) {
						checkOk = true;
					}
					else {
						checkOk = false;
					}
				}
				else {
					checkOk = false;
				}
			}
			catch (Exception e) {
				// Fields read before the exception keep their values, and checkOk stays false.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Speichert die übergebene SessionId mit einem positiven Check.
	 * 
	 * @param sessionId
	 */
	public SessionData(String sessionId) {
		setId(sessionId);
		// A locally stored id is treated as already checked.
		checkOk = true;
	}

	/**
	 * Die ID die als Parameter kommt und wird gesetzt
	 * 
	 * @param sessionId
	 */
	private void setId(String sessionId) {
		id = sessionId;
	}

	/**
	 * @return die Fehlermeldung vom Server oder null
	 */
	protected String getError() {
		return error;
	}

	/**
	 * @return die SessionId
	 */
	protected String getId() {
		return id;
	}

	protected boolean isCheckOk() {
		return checkOk;
	}
}
